/*
 * Two engine kinds; valueOf accepts only the exact names REGULAR or D_AND_V.
 */
package com.DV.roamshield.engine.enums;

public enum EngineType
{
    REGULAR, D_AND_V
}
