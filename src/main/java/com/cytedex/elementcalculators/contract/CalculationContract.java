/*
 * Defines the three roles of the calculation screen. The Model stores and clears history records,
 * the ViewCallback receives the result, the input text and the loaded history, and BasePresenter
 * connects them. The presenter's model is set from outside before init. The view is attached and
 * detached separately, so getView returns null while no view is attached.
 */
package com.cytedex.elementcalculators.contract;

import android.content.Context;

import com.cytedex.elementcalculators.bean.CalculationRecord;

import java.util.List;

/**
 * 计算界面的 Model、View 和 Presenter 之间的约定
 */
public interface CalculationContract {

    interface Model {
        void init(Context context);

        boolean addRecord(String expression, String result);

        List<CalculationRecord> loadRecords();

        boolean hasHistory();

        void clearHistory();

        void setCalculationMode(boolean mode);

        void release();
    }

    interface ViewCallback {
        void showResult(String result);

        void showInputText(String textViewStr);

        void onHistoryLoaded(boolean skipAnimation, List<CalculationRecord> list);
    }

    abstract class BasePresenter {
        /**
         * Public so that BasePresenterActivity can assign it by reflection before calling init.
         */
        public Model model;
        private ViewCallback view;

        public void attachView(ViewCallback view) {
            this.view = view;
        }

        public void detachView() {
            this.view = null;
        }

        public ViewCallback getView() {
            return view;
        }

        public abstract void init(Context context);

        public abstract void start(String expression);

        public abstract void stop();

        public abstract void showNumber(String expValue, String countryCode, Context context);
    }
}
