/*
 * RecyclerView adapter that shows CalculationRecord entries as rows of expression and result text,
 * applying an optional typeface to both views. Row taps go to OnHistoryItemClickListener with the
 * row's position. The list is held by reference and can be swapped with updateRecords; a null list
 * shows no rows.
 */
package com.cytedex.elementcalculators.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.bean.CalculationRecord;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private OnHistoryItemClickListener listener;

    private List<CalculationRecord> records;

    private Typeface typeface;

    public interface OnHistoryItemClickListener {
        void onItemClick(View view, int position);
    }

    public HistoryAdapter(List<CalculationRecord> records, OnHistoryItemClickListener listener, Typeface typeface) {
        this.records = records;
        this.listener = listener;
        this.typeface = typeface;
    }

    /**
     * Sends no change notification, so the RecyclerView shows the new list only after the caller
     * notifies the adapter.
     */
    public void updateRecords(List<CalculationRecord> records) {
        this.records = records;
    }

    @Override
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryAdapter.HistoryViewHolder holder, int position) {
        holder.expressionText.setText(records.get(position).getExpression());
        holder.resultText.setText(records.get(position).getResult());
        // The position is stored on the row view as a tag and read back on click, so the listener
        // gets the position from the most recent bind; with a null listener, taps do nothing.
        holder.layout.setTag(position);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    int pos = (Integer) view.getTag();
                    listener.onItemClick(view, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return records != null ? records.size() : 0;
    }

    protected class HistoryViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;

        TextView expressionText;

        TextView resultText;

        HistoryViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.history_layout);
            expressionText = itemView.findViewById(R.id.expression_text);
            resultText = itemView.findViewById(R.id.result_text);

            // The typeface is read from the adapter once, when the holder is created, and the
            // holder keeps it across later binds.
            if (typeface != null) {
                expressionText.setTypeface(typeface);
                resultText.setTypeface(typeface);
            }
        }
    }

}
