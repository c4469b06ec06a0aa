/*
 * The constants are lowercase, so valueOf accepts only "in", "out" or "inout" exactly.
 */
package com.DV.roamshield.engine.enums;

public enum FenceType
{
    in, out, inout
}
