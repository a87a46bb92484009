/*
 * Declares an empty public class, annotated as part of the engine's internal code-generation API.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;

@AnyLogicInternalCodegenAPI
public class HyperArrays {
}
