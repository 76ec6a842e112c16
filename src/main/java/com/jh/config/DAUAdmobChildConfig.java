package com.jh.config;

import java.io.Serializable;

/**
 * A sub-platform slot served through a mediation SDK, keyed by its slot id in the zone config.
 */
public class DAUAdmobChildConfig implements Serializable {
    public int platformId;
    public int pPlatId;
    public int adzType;
    public String adzPlat;
    public String adzId;
    public String virId;
    public String setId;
    public String flowGroupId;
    public String rotaId;
    public String adzReserved;
    public String setReserved;
    public String flowGroupReserved;
    public String rotaReserved;
}
