package com.zaoface.facequality;

/** Stand-in for the ZaoFace quality of one face; the stand-in never finds one (see ZaoFaceQuality). */
public class ZaoFaceSingleFaceQualityInfo {
}
