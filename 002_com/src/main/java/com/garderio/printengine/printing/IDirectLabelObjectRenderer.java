/*
 * Contract for renderers that draw one label entity into shared Direct-mode render data.
 */
package com.garderio.printengine.printing;

import com.garderio.printengine.udf.entities.EntityBase;

public interface IDirectLabelObjectRenderer
{
        void Render(final EntityBase labelObject, final DirectRenderData renderData);
}
