/*
 * Sub-wizard data for a region that names its kind, writes itself to UDF streams, and is marked
 * Cloneable.
 */
package com.garderio.printengine.udf.dataproviders;

import com.garderio.printengine.udf.enumerations.SubWizardType;
import com.garderio.printengine.udf.serialization.IUdfSerializable;

/**
 * Sub-wizard data attached to a region.
 */
public interface ISubWizardInfo extends IUdfSerializable, Cloneable {
    SubWizardType getSubWizardType();
}
