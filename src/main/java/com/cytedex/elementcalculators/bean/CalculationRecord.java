/*
 * Read-only holder for one saved calculation, rebuilt by CalculationDao from a table row; id is
 * the row id, and addRecord leaves it for the database to assign.
 */
package com.cytedex.elementcalculators.bean;

/**
 * 一条计算记录：表达式和结果
 */
public class CalculationRecord {
    private Long id;
    private String expression;
    private String result;

    public CalculationRecord(Long id, String expression, String result) {
        this.id = id;
        this.expression = expression;
        this.result = result;
    }

    public Long getId() {
        return id;
    }

    public String getExpression() {
        return expression;
    }

    public String getResult() {
        return result;
    }
}
