package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.Design;

import java.util.List;
import java.util.UUID;

/**
 * Places the rows of a data table on the labels of a design.
 */
public interface IUdfDataLayoutManager {
    void createNewEntities(Design design, UUID dataSchemeId, UdfDataTable dataTable,
                           DataPlacementInfo dataPlacementInfo, List<ColumnFormat> columnFormatList);
}
