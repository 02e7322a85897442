/*
 * Runs each expression on a new background thread and sends the outcome to the view according to
 * the result state; only state-0 results go into the model's history. The evaluator in flight sits
 * in a static volatile field shared by all presenter instances, so stop() can cancel it from the
 * caller's thread. A run clears that field only if it still holds its own evaluator. init must
 * come first, because start and the thread use appContext and the model.
 */
package com.cytedex.elementcalculators.presenter;

import android.content.Context;

import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.bean.CalculationRecord;
import com.cytedex.elementcalculators.contract.CalculationContract;
import com.cytedex.elementcalculators.calc.CalcResult;
import com.cytedex.elementcalculators.calc.Evaluator;
import com.cytedex.elementcalculators.util.AmountFormatter;
import com.cytedex.elementcalculators.util.NumberWords;

import java.util.List;

/**
 * 连接 Model 和 View 的 presenter：在后台线程中计算表达式，把结果或错误交给 View，并管理计算记录
 */
public class CalculationPresenter extends CalculationContract.BasePresenter {

    private List<CalculationRecord> history;  //计算记录List集合
    private CalculationContract.ViewCallback view;  //ViewCallback对象
    private Thread worker;  //线程
    private static volatile Evaluator activeEvaluator = null;   //计算器对象
    private Context appContext;   //应用上下文

    @Override
    public void init(Context context) {
        // The worker thread later reads string resources through this stored application context.
        this.appContext = context.getApplicationContext();
        this.model.init(this.appContext);
        this.model.setCalculationMode(false);
    }

    @Override
    public void start(String expression) {
        this.view = getView();
        // With no view attached nothing starts; a thread from an earlier call keeps running either
        // way, since only the field is replaced.
        if (this.view != null) {
            this.worker = new EvalThread(expression);
            this.worker.start();
        }
    }

    /**
     * 计算结束
     */
    @Override
    public void stop() {
        // Cancels whichever evaluator registered last, then releases the model and detaches the
        // view.
        if (activeEvaluator != null) {
            activeEvaluator.cancel();
            activeEvaluator = null;
        }
        this.model.release();
        detachView();
    }

    @Override
    public void showNumber(String expValue, String countryCode, Context context) {
        this.view = getView();
        String str = "";
        // countryCode must be non-null. CN calls toChineseAmount with false, TW and HK call it
        // with true, and every other code goes to NumberWords.
        if (countryCode.equals("CN")) {
            str = AmountFormatter.toChineseAmount(context, expValue, false);
        } else if ((countryCode.equals("TW")) || (countryCode.equals("HK"))) {
            str = AmountFormatter.toChineseAmount(context, expValue, true);
        } else {
            str = NumberWords.toLocalizedWords(context, expValue);
        }
        this.view.showResult(str);
    }

    public void loadHistory() {
        this.view = getView();
        this.history = this.model.loadRecords();
        this.view.onHistoryLoaded(false, this.history);
    }

    public void clearHistory() {
        this.view = getView();
        // The in-memory list is emptied only while the model still reports history; the model is
        // cleared regardless, and the same list object goes to the view.
        if ((this.history != null) && (this.model.hasHistory())) {
            this.history.clear();
        }
        this.model.clearHistory();
        this.view.onHistoryLoaded(true, this.history);
    }

    private class EvalThread extends Thread
            implements Runnable {
        private String expression;


        private EvalThread(String expression) {
            this.expression = expression;
        }

        public void run() {
            try {
                // Registered before evaluate so that stop() can reach it during the long call.
                Evaluator evaluator = new Evaluator(this.expression, appContext);
                CalculationPresenter.activeEvaluator = evaluator;
                CalcResult result = evaluator.evaluate();
                // a later evaluation may have replaced it; that one stays cancellable
                if (CalculationPresenter.activeEvaluator == evaluator) {
                    CalculationPresenter.activeEvaluator = null;
                }
                String str = result.value.toString();

                // State 0 shows and records the result, 1 shows the value's text as input, and 2
                // and 3 show fixed messages. Any other state throws into the catch, so the generic
                // error string appears.
                switch (result.getState()) {
                    case 0:
                        view.showResult(str);
                        model.addRecord(expression, str);
                        break;
                    case 1:
                        view.showInputText(str);
                        break;
                    case 2:
                        view.showInputText("已强制停止运算");
                        break;
                    case 3:
                        view.showInputText("函数不支持复数");
                        break;
                    default:
                        throw new Exception();
                }

            } catch (Exception e) {
                e.printStackTrace();
                view.showInputText(appContext.getResources().getString(R.string.un_err));
            }

            // Placed after the try/catch, so this runs on success and after handled failures
            // alike.
            worker = null;
        }
    }
}
