/*
 * Builds the presenter and its model by reflection from the subclass's two type arguments. It then
 * initialises the presenter before the layout and views are set up, and loads data last.
 */
package com.cytedex.elementcalculators.base;

import android.os.Bundle;

import com.cytedex.elementcalculators.contract.CalculationContract;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 带 presenter 的界面基类：按子类的类型参数创建 presenter 和 model，再初始化控件和数据
 */
public abstract class BasePresenterActivity<P extends CalculationContract.BasePresenter, M extends CalculationContract.Model>
        extends SimpleBaseActivity {
    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the type arguments of the direct superclass, so the concrete activity must extend
        // this class directly with real classes for P and M. Both classes need public no-argument
        // constructors for newInstance.
        Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        try {
            presenter = ((Class<P>) types[0]).newInstance();
            presenter.model = ((Class<M>) types[1]).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs before super.onCreate, so the presenter and model already exist when initViews is
        // called there; initData comes after the views.
        presenter.init(this);
        super.onCreate(savedInstanceState);
        initData();
    }

    protected abstract void initData();
}
