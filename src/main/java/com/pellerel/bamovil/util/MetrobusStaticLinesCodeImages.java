/*
 * Maps a Metrobus line name and a code within that line to a drawable resource id, returning 0
 * when no pair matches. Both strings are compared ignoring case but must otherwise match exactly,
 * so "064" does not match "64". The line name picks the branch first, so the same code can yield
 * different images: "59" gives linea_9julio_59 under 9 de Julio but linea59 under Norte.
 */
package com.pellerel.bamovil.util;

import com.pellerel.bamovil.R;

/**
 * Abstract, so it cannot be instantiated directly; callers use the static lookup.
 */
public abstract class MetrobusStaticLinesCodeImages {

	
	/**
	 * lineCode must be non-null, since it is dereferenced first; stationCode is only read once a
	 * line name matches, so a null code with an unknown line still returns 0 rather than throwing.
	 */
	public static int getImageResource(String lineCode,
			String stationCode) {
		
		// Each branch tests codes in turn and returns on the first match; a code absent from the
		// branch falls past the other branches to the final return of 0.
		if (lineCode.equalsIgnoreCase("Metrobus Juan B. Justo")) {
			if (stationCode.equalsIgnoreCase("166")) {
				return R.drawable.linea_jb_166;
			}
			if (stationCode.equalsIgnoreCase("109")) {
				return R.drawable.linea_jb_109;
			}
			if (stationCode.equalsIgnoreCase("53")) {
				return R.drawable.linea_jb_53;
			}

			if (stationCode.equalsIgnoreCase("106")) {
				return R.drawable.linea_jb_106;
			}
			if (stationCode.equalsIgnoreCase("110")) {
				return R.drawable.linea_jb_110;
			}
			if (stationCode.equalsIgnoreCase("172")) {
				return R.drawable.linea_jb_172;
				
			}
			if (stationCode.equalsIgnoreCase("34")) {
				return R.drawable.linea_jb_34;
			}
			if (stationCode.equalsIgnoreCase("99")) {
				return R.drawable.linea_jb_99;
			}
		}

		else if (lineCode.equalsIgnoreCase("Metrobus 9 de Julio")) {

			// Codes are matched as whole strings, so "9" and "91" are distinct entries and neither
			// matches the other.
			if (stationCode.equalsIgnoreCase("10")) {
				return R.drawable.linea_9julio_10;
			}
			if (stationCode.equalsIgnoreCase("100")) {
				return R.drawable.linea_9julio_100;
			}
			if (stationCode.equalsIgnoreCase("129")) {
				return R.drawable.linea_9julio_129;
			}
			if (stationCode.equalsIgnoreCase("17")) {
				return R.drawable.linea_9julio_17;
			}
			if (stationCode.equalsIgnoreCase("45")) {
				return R.drawable.linea_9julio_45;
			}
			if (stationCode.equalsIgnoreCase("59")) {
				return R.drawable.linea_9julio_59;
			}
			if (stationCode.equalsIgnoreCase("67")) {
				return R.drawable.linea_9julio_67;
			}
			if (stationCode.equalsIgnoreCase("70")) {
				return R.drawable.linea_9julio_70;
			}
			if (stationCode.equalsIgnoreCase("9")) {
				return R.drawable.linea_9julio_9;
			}
			if (stationCode.equalsIgnoreCase("91")) {
				return R.drawable.linea_9julio_91;
			}
			if (stationCode.equalsIgnoreCase("98")) {
				return R.drawable.linea_9julio_98;
			}
		}

		else if (lineCode.equalsIgnoreCase("Metrobus Sur - Ramal 1")
				|| lineCode.equalsIgnoreCase("Metrobus Sur - Ramal 2")) {
			// Ramal 1 and Ramal 2 share this one set of codes and images, so ("Metrobus Sur -
			// Ramal 2", "4") gives linea_sur_4.
			if (stationCode.equalsIgnoreCase("101")) {
				return R.drawable.linea_sur_101;
			}
			if (stationCode.equalsIgnoreCase("114")) {
				return R.drawable.linea_sur_114;
			}
			if (stationCode.equalsIgnoreCase("115")) {
				return R.drawable.linea_sur_115;
			}
			if (stationCode.equalsIgnoreCase("117")) {
				return R.drawable.linea_sur_117;
			}
			if (stationCode.equalsIgnoreCase("143")) {
				return R.drawable.linea_sur_143;
			}
			if (stationCode.equalsIgnoreCase("150")) {
				return R.drawable.linea_sur_150;
			}
			if (stationCode.equalsIgnoreCase("23")) {
				return R.drawable.linea_sur_23;
			}
			if (stationCode.equalsIgnoreCase("36")) {
				return R.drawable.linea_sur_36;
			}
			if (stationCode.equalsIgnoreCase("4")) {
				return R.drawable.linea_sur_4;
			}
			if (stationCode.equalsIgnoreCase("46")) {
				return R.drawable.linea_sur_46;
			}
			if (stationCode.equalsIgnoreCase("47")) {
				return R.drawable.linea_sur_47;
			}
			if (stationCode.equalsIgnoreCase("6")) {
				return R.drawable.linea_sur_6;
			}
			if (stationCode.equalsIgnoreCase("76")) {
				return R.drawable.linea_sur_76;
			}
			if (stationCode.equalsIgnoreCase("91")) {
				return R.drawable.linea_sur_91;
			}
			if (stationCode.equalsIgnoreCase("97")) {
				return R.drawable.linea_sur_97;
			}
		}

		else if (lineCode.equalsIgnoreCase("Metrobus Norte")) {

			// Norte images mostly use names without an underscore (linea19), but 64, 203, 314 and
			// 365 map to linea_64, linea_203, linea_314 and linea_365; renaming a resource means
			// editing the matching line here.
			if (stationCode.equalsIgnoreCase("19")) {
				return R.drawable.linea19;
			}
			if (stationCode.equalsIgnoreCase("21")) {
				return R.drawable.linea21;
			}
			if (stationCode.equalsIgnoreCase("29")) {
				return R.drawable.linea29;
			}
			if (stationCode.equalsIgnoreCase("33")) {
				return R.drawable.linea33;
			}
			if (stationCode.equalsIgnoreCase("41")) {
				return R.drawable.linea41;
			}
			if (stationCode.equalsIgnoreCase("57")) {
				return R.drawable.linea57;
			}
			if (stationCode.equalsIgnoreCase("59")) {
				return R.drawable.linea59;
			}
			if (stationCode.equalsIgnoreCase("60")) {
				return R.drawable.linea60;
			}
			if (stationCode.equalsIgnoreCase("64")) {
				return R.drawable.linea_64;
			}
			if (stationCode.equalsIgnoreCase("68")) {
				return R.drawable.linea68;
			}
			if (stationCode.equalsIgnoreCase("71")) {
				return R.drawable.linea71;
			}
			if (stationCode.equalsIgnoreCase("130")) {
				return R.drawable.linea130;
			}
			if (stationCode.equalsIgnoreCase("133")) {
				return R.drawable.linea133;
			}
			if (stationCode.equalsIgnoreCase("151")) {
				return R.drawable.linea151;
			}
			if (stationCode.equalsIgnoreCase("152")) {
				return R.drawable.linea152;
			}
			if (stationCode.equalsIgnoreCase("161")) {
				return R.drawable.linea161;
			}
			if (stationCode.equalsIgnoreCase("168")) {
				return R.drawable.linea168;
			}
			if (stationCode.equalsIgnoreCase("184")) {
				return R.drawable.linea184;
			}
			if (stationCode.equalsIgnoreCase("194")) {
				return R.drawable.linea194;
			}
			if (stationCode.equalsIgnoreCase("203")) {
				return R.drawable.linea_203;
			}
			if (stationCode.equalsIgnoreCase("314")) {
				return R.drawable.linea_314;
			}
			if (stationCode.equalsIgnoreCase("365")) {
				return R.drawable.linea_365;
			}
			
		}   
		// Android never assigns 0 as a resource id, so callers can treat it as "no image" for an
		// unknown line or code.
		return 0;

	}
}
