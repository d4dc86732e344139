package com.belnorex.community.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnorex.community.R;
import com.belnorex.community.util.VCUtil;
import com.belnorex.community.util.model.Invoice;

import java.util.List;

/**
 * Lists invoices with due and issue dates, paid status and outstanding amount.
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.ViewHolder> {
    private List<Invoice> mInvoiceList;
    private Context mContext;

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView lblInvoiceNo;
        public TextView lblInvoiceName;
        public TextView lblDueDate;
        public TextView lblIssueDate;
        public TextView lblPaidStatus;
        public TextView lblOutstanding;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            lblInvoiceNo = itemView.findViewById(R.id.lblInvoiceNo);
            lblInvoiceName = itemView.findViewById(R.id.lblInvoiceName);
            lblDueDate = itemView.findViewById(R.id.lblDueDate);
            lblIssueDate = itemView.findViewById(R.id.lblIssueDate);
            lblPaidStatus = itemView.findViewById(R.id.lblPaidStatus);
            lblOutstanding = itemView.findViewById(R.id.lblOutstanding);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(itemView, mInvoiceList.get(position).getInvRunID());
                        }
                    }

                }
            });
        }
    }

    // Pass in the invoice list into the constructor
    public InvoiceAdapter(List<Invoice> invoices, Context context) {
        mInvoiceList = invoices;
        mContext = context;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public InvoiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.rv_item_invoice, parent, false);

        // Return a new holder instance
        return new InvoiceAdapter.ViewHolder(view);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(InvoiceAdapter.ViewHolder viewHolder, int position) {
        // Get the data model based on position
        Invoice invoice = mInvoiceList.get(position);

        viewHolder.lblInvoiceNo.setText(invoice.getInvoiceNo());
        viewHolder.lblInvoiceName.setText(invoice.getInvName());

        // Dates are shown in UTC, so a midnight-UTC due date does not move to the day before in
        // western zones.
        viewHolder.lblDueDate.setText(mContext.getText(R.string.invoice_list_item_due_on) + " " +
             VCUtil.convetTimestampToDate(invoice.getDueDate(), "dd MMM yy", true)
            );

        viewHolder.lblIssueDate.setText(mContext.getText(R.string.invoice_list_item_issue_on) + " " +
            VCUtil.convetTimestampToDate(invoice.getIssueDate(), "dd MMM yy", true)
        );

        TextView lblPaidStatus = viewHolder.lblPaidStatus;

        /*
        enumInvoicePaidStatus
        0. Unpaid
        1. Partial Payment
        2. Fully Paid
        */
        switch (invoice.getPaidStatus()) {
            case 0: //Unpaid
                lblPaidStatus.setText(mContext.getText(R.string.invoice_list_item_payment_status_unpaid));
                lblPaidStatus.setTextColor(mContext.getResources().getColor(R.color.colorExpired));
                break;
            case 1: //Partial Payment
                lblPaidStatus.setText(mContext.getText(R.string.invoice_list_item_payment_status_partial));
                lblPaidStatus.setTextColor(mContext.getResources().getColor(R.color.colorPending));
                break;
            case 2: //Fully Paid
                lblPaidStatus.setText(mContext.getText(R.string.invoice_list_item_payment_status_full));
                lblPaidStatus.setTextColor(mContext.getResources().getColor(R.color.colorAccept));
                break;
        }

        // Uses the default locale, so the decimal mark may be a comma; 12.5 shows as "12.50".
        viewHolder.lblOutstanding.setText(String.format("%.2f", invoice.getOutstandingAmount()));
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return mInvoiceList.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View itemView, long invoiceRunID);
    }

    /**
     * Only the reference is replaced; the caller must notify the adapter after calling this.
     */
    public void updateList(List<Invoice> invoices){
        this.mInvoiceList = invoices;
    }
}
