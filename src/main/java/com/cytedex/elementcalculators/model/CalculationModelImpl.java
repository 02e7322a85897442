/*
 * Implements the calculation screen's Model by handing every operation to one CalculationDao that
 * init creates lazily. init must run before any other method, because each of them dereferences
 * the dao field. release closes that DAO, and a later init on the same instance does not reopen
 * it, since the field is still non-null.
 */
package com.cytedex.elementcalculators.model;

import android.content.Context;

import com.cytedex.elementcalculators.contract.CalculationContract;
import com.cytedex.elementcalculators.dao.CalculationDao;
import com.cytedex.elementcalculators.bean.CalculationRecord;

import java.util.List;

/**
 * 计算界面的 Model
 */
public class CalculationModelImpl implements CalculationContract.Model {

    private CalculationDao dao;

    @Override
    public void init(Context context) {
        // The null check makes repeated init calls reuse the first DAO, and the DAO is built on
        // the application context rather than on the caller's context.
        if (dao == null) {
            dao = new CalculationDao(context.getApplicationContext());
        }
    }

    @Override
    public boolean addRecord(String expression, String result) {
        return dao.addRecord(new CalculationRecord(null, expression, result));
    }

    @Override
    public List<CalculationRecord> loadRecords() {
        return dao.loadRecords();
    }

    @Override
    public boolean hasHistory() {
        return dao.hasHistory();
    }

    @Override
    public void clearHistory() {
        dao.clearHistory();
    }

    @Override
    public void setCalculationMode(boolean mode) {
        dao.setCalculationMode(mode);
    }

    @Override
    public void release() {
        dao.close();
    }
}
