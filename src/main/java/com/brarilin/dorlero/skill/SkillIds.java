/*
 * Lists the skills, each with a lower-case string id, and offers helpers that check a string
 * against those ids or return all of them.
 */
package com.brarilin.dorlero.skill;

import java.util.Locale;

public enum SkillIds {
    SHOCKWAVE("shockwave"),
    ENERGYWAVE("energywave"),
    RIFT("rift"),
    SHOCKGUARD("shockguard"),
    STARFALL("starfall"),
    FULLCOUNTER("fullcounter"),
    GETSUGA("getsuga"),
    OBSERVATIONPULSE("observationpulse"),
    AFTERIMAGE("afterimage"),
    DIMSLIP("dimslip"),
    SHADOWSTITCH("shadowstitch"),
    SHADOWECHO("shadowecho"),
    BLACKFLASH("blackflash"),
    HOLLOWSCREECH("hollowscreech"),
    PINPOINTSEVER("pinpointsever"),
    BUBBLEKNIVES("bubbleknives"),
    SUNDAWN("sundawn"),
    SILENTVEIL("silentveil"),
    SMOKESCREEN("smokescreen"),
    THUNDERCLAP("thunderclap"),
	CONQUEROR("conqueror");

    public final String id;
    SkillIds(String id){ this.id = id; }
    /**
     * Returns false for null. Otherwise it lower-cases the input with Locale.ROOT and scans every
     * constant, so "BlackFlash" matches blackflash because all ids are lower case.
     */
    public static boolean isValid(String s){
        if (s==null) return false;
        String needle = s.toLowerCase(Locale.ROOT);
        for (SkillIds k: SkillIds.values()) if (k.id.equals(needle)) return true;
        return false;
    }
    /**
     * Builds a new array on each call, with ids in declaration order, so a caller changing it
     * affects nothing here; a new constant shows up here and in isValid without further edits.
     */
    public static String[] allIds(){
        SkillIds[] vals = SkillIds.values();
        String[] out = new String[vals.length];
        for(int i=0;i<vals.length;i++) out[i] = vals[i].id;
        return out;
    }
}
