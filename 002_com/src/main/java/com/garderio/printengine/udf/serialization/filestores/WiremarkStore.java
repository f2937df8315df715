/*
 * Both methods do nothing, so bytes copied by readFromStream are neither parsed into the design
 * nor rewritten.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

public class WiremarkStore extends StoreBase {
  @Override
  public void deserializeFromStore(UdfSerializationContext context,
                                   Design design) {
  }

  @Override
  public void serializeToStream(Design design, UdfSerializationContext context) {
  }
}
