/*
 * Shows invoice line items in a RecyclerView, one row per item with a description, a
 * quantity-by-price line and a two-decimal subtotal. The constructor or updateList supplies the
 * list. onCreateViewHolder inflates a row and caches its labels in a ViewHolder, and
 * onBindViewHolder fills those labels from the item at the bound position. getItemCount reads the
 * same list, so the list must match what the RecyclerView was last told.
 */
package com.belnorex.community.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.R;
import com.belnorex.community.util.model.InvoiceItem;

import java.util.List;

public class InvoiceItemAdapter extends RecyclerView.Adapter<InvoiceItemAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, and replaced as a whole by updateList.
     */
    private List<InvoiceItem> mInvoiceItemList;
    private InvoiceItemAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, long invoiceItemID);
    }

    public void setOnItemClickListener(InvoiceItemAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView lblDescription, lblQuantity, lblSubTotal;

        public ViewHolder(View itemView){
            super(itemView);

            lblDescription = itemView.findViewById(R.id.lblDescription);
            lblQuantity = itemView.findViewById(R.id.lblQuantity);
            lblSubTotal = itemView.findViewById(R.id.lblSubTotal);

        }
    }

    public InvoiceItemAdapter(List<InvoiceItem> invoiceItemList){
        mInvoiceItemList = invoiceItemList;
    }

    @Override
    public InvoiceItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View invoiceItemView = inflater.inflate(R.layout.rv_item_invoice_item, parent, false);

        return new InvoiceItemAdapter.ViewHolder(invoiceItemView);
    }

    @Override
    public void onBindViewHolder(InvoiceItemAdapter.ViewHolder holder, int position) {
        InvoiceItem invoiceItem = mInvoiceItemList.get(position);

        holder.lblDescription.setText(invoiceItem.getDescription());
        // Quantity Q and unit price P print as "Q x P". The " / sqft" suffix is added only when
        // getFlatRate() is false, so flat-rate items show no unit suffix.
        holder.lblQuantity.setText(invoiceItem.getQuantity() + " x " + invoiceItem.getUnitPrice()
                + (invoiceItem.getFlatRate() ? "" : " / sqft"));
        // Rounds to two decimals using the default locale; for example, a subtotal of 12.5 shows
        // as "12.50".
        holder.lblSubTotal.setText(String.format("%.2f", invoiceItem.getSubTotal()));

    }

    @Override
    public int getItemCount() {
        return mInvoiceItemList.size();
    }

    /**
     * Only swaps the list reference. The RecyclerView is not told of the change, so callers must
     * notify the adapter afterwards for the rows to redraw.
     */
    public void updateList(List<InvoiceItem> invoiceItemList){
        mInvoiceItemList = invoiceItemList;
    }
}
