/*
 * A mutable record of one plan code, its PLAN_TYPE and its display value, filled in by
 * PlanCodeManager.
 */
package com.lanretix.dezilla.common;

public class PlanCodeModel {
    public String code;
    public PlanCodeManager.PLAN_TYPE planType;
    /**
     * Null until loadPlanValue sets it, which happens for stage plans only.
     */
    public String value;
}
