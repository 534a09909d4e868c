/*
 * Leaves subclasses two jobs, building a holder and returning the model for a position;
 * onCreateViewHolder adds an optional row click, and onBindViewHolder passes the model to the
 * holder's updateView.
 */
package king.james.bible.android.adapter.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose holders map their views once and bind a model from getModel.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseViewHolder> {

    private final OnItemClickListener onItemClickListener;

    public BaseRecyclerViewAdapter(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    protected abstract BaseViewHolder doCreateViewHolder(ViewGroup parent, int viewType);

    public abstract Object getModel(int position);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = doCreateViewHolder(parent, viewType);
        if (onItemClickListener != null) {
            // The position is read at tap time, so the listener gets the row's current place; it
            // is -1 for a row already gone from the data but still on screen.
            holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(holder.getAdapterPosition()));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.updateView(getModel(position));
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
            // Called from this constructor, before a subclass's field initialisers run, so fields
            // set in mapViews must have no initialiser or they are overwritten.
            mapViews(itemView);
        }

        protected abstract void mapViews(View view);

        public abstract void updateView(Object model);
    }
}
