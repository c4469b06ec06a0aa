/*
 * Computes the great-circle distance in metres between two locations with the spherical law of
 * cosines, using colatitude (90° minus latitude) and longitude in radians.
 */
package com.obrenor.roamshield.engine.geo;

import com.obrenor.roamshield.engine.holders.Location;

public class GeoMathematics {

	public static double getDistanceBetweenPoints(Location point1, Location point2) {

		// The constant is π/180, so 90° becomes about 1.5708 rad.
		double DEGREES2RADIANSconst = 0.017453292519943295;

		// spherical coordinates x=r*cos(ag)sin(at), y=r*sin(ag)*sin(at),
		// z=r*cos(at)
		double t1 = (90.0 - point1.getLatitude()) * DEGREES2RADIANSconst;
		double t2 = (90.0 - point2.getLatitude()) * DEGREES2RADIANSconst;
		double g1 = point1.getLongitude() * DEGREES2RADIANSconst;
		double g2 = point2.getLongitude() * DEGREES2RADIANSconst;
		// d=cos(ag1-ag2)*sin(at1)*sin(at2)+cos(at1)*cos(at2)
		double d = Math.sin(t1) * Math.sin(t2) * Math.cos(g1 - g2) + Math.cos(t1) * Math.cos(t2);
		// eliminate rounding errors
		if (d > 1.0) {
			d = 1.0;
		}
		// Rounding can push d just past ±1 for identical or opposite points, and acos would then
		// return NaN.
		if (d < -1.0) {
			d = -1.0;
		}
		// distance on Earth
		double distRadians = Math.acos(d);

		double earthRadius = 6373000;
		// One degree of arc (0.0174533 rad) gives about 111,230 m; the result lies between 0 and π
		// times the radius.
		double distMeters = earthRadius * distRadians;
		return distMeters;
	}

}
