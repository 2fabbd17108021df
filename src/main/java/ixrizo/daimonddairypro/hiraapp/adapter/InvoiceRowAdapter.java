/*
 * Shows invoice entries as RecyclerView rows. onCreateViewHolder inflates list_row, and
 * RowViewHolder looks up its views once. onBindViewHolder then fills one row per entry with a
 * reformatted date, the grand total, a total label in the chosen language and up to six product
 * slots, hiding any slot with a "0" among its values. Tapping a row's edit icon opens
 * AddHeeraActiviy in update mode for that entry. Every bind shares the adapter's two date
 * formatters and its scratch date fields.
 */
package ixrizo.daimonddairypro.hiraapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ixrizo.daimonddairypro.hiraapp.AddHeeraActiviy;
import ixrizo.daimonddairypro.hiraapp.R;
import ixrizo.daimonddairypro.hiraapp.model.InvoiceEntry;
import ixrizo.daimonddairypro.hiraapp.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InvoiceRowAdapter extends RecyclerView.Adapter<InvoiceRowAdapter.RowViewHolder> {

    /**
     * Opened on the preferences file named in AppUtils and read again on every bind, so a language
     * change shows on rows bound after it.
     */
    SharedPreferences prefs;
    /**
     * Stored by reference, not copied, so the row count and contents come straight from the
     * caller's list.
     */
    ArrayList<InvoiceEntry> invoices;
    Context context;
    String ymdPattern = "yyyy-MM-dd";
    String dmyPattern = "dd-MM-yyyy";
    /**
     * ymdFormat parses the stored date and dmyFormat prints it, so a yyyy-MM-dd value is shown as
     * dd-MM-yyyy.
     */
    SimpleDateFormat ymdFormat = new SimpleDateFormat(ymdPattern);
    SimpleDateFormat dmyFormat = new SimpleDateFormat(dmyPattern);
    /**
     * Scratch values written during each bind and reused across rows instead of being locals.
     */
    Date parsedDate = null;
    String displayDate = null;


//    The constructor accepts the context and the list of invoices to show

    public InvoiceRowAdapter(Context context, ArrayList<InvoiceEntry> invoices) {

//        We need to store the reference of our ListItems array
        this.context = context;
        this.invoices = invoices;
        prefs = context.getSharedPreferences(AppUtils.prefsName, Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        // One row per entry in the caller's list; an empty list shows no rows.
        return invoices.size();
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, final int position) {

        // The position indexes straight into the list, so the list must match what the adapter was
        // last told about.
        final InvoiceEntry invoice = invoices.get(position);


        // A missing preference defaults to "", which matches neither language, so the plain total
        // string is used. The match ignores case, so "hindi" also selects the Hindi label.
        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi"))
            holder.totalLabel.setText(context.getResources().getString(R.string.hin_total));
        else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English"))
            holder.totalLabel.setText(context.getResources().getString(R.string.eng_total));
        else
            holder.totalLabel.setText(context.getResources().getString(R.string.total));


        try {
            // The stored date must be in yyyy-MM-dd form. A ParseException is only logged and
            // leaves displayDate unchanged.
            parsedDate = ymdFormat.parse(invoice.getDate());
            displayDate = dmyFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


//      Setting up the texts
        holder.dateText.setText(displayDate);

        // The grand total is shown exactly as stored, with no number formatting.
        holder.rowTotal.setText(invoice.getGrandTotal());


        // A slot is hidden when its hira, price or total equals "0". For example, hira1 "3",
        // price1 "0" and total1 "0" hide layoutA. The comparison is on text, so "0.0" still shows
        // the slot. Each getter must return non-null, or the call throws.
        if (invoice.getHira1().equalsIgnoreCase("0") || invoice.getPrice1().equalsIgnoreCase("0")
                || invoice.getTotal1().equalsIgnoreCase("0"))
            holder.layoutA.setVisibility(View.GONE);
        else {
            // Visibility is set back to VISIBLE because a recycled holder may come from a row
            // where this slot was hidden.
            holder.layoutA.setVisibility(View.VISIBLE);

            holder.heeraA.setText(invoice.getHira1());
            holder.bhavA.setText(invoice.getPrice1());
            holder.totalA.setText(invoice.getTotal1());
        }

        // Slots B to F repeat the same rule for entry fields 2 to 6, each with its own layout and
        // text views.
        if (invoice.getHira2().equalsIgnoreCase("0") || invoice.getPrice2().equalsIgnoreCase("0")
                || invoice.getTotal2().equalsIgnoreCase("0"))
            holder.layoutB.setVisibility(View.GONE);
        else {
            holder.layoutB.setVisibility(View.VISIBLE);

            holder.heeraB.setText(invoice.getHira2());
            holder.bhavB.setText(invoice.getPrice2());
            holder.totalB.setText(invoice.getTotal2());
        }

        if (invoice.getHira3().equalsIgnoreCase("0") || invoice.getPrice3().equalsIgnoreCase("0")
                || invoice.getTotal3().equalsIgnoreCase("0"))
            holder.layoutC.setVisibility(View.GONE);
        else {
            holder.layoutC.setVisibility(View.VISIBLE);

            holder.heeraC.setText(invoice.getHira3());
            holder.bhavC.setText(invoice.getPrice3());
            holder.totalC.setText(invoice.getTotal3());
        }

        if (invoice.getHira4().equalsIgnoreCase("0") || invoice.getPrice4().equalsIgnoreCase("0")
                || invoice.getTotal4().equalsIgnoreCase("0"))
            holder.layoutD.setVisibility(View.GONE);
        else {
            holder.layoutD.setVisibility(View.VISIBLE);

            holder.heeraD.setText(invoice.getHira4());
            holder.bhavD.setText(invoice.getPrice4());
            holder.totalD.setText(invoice.getTotal4());
        }

        if (invoice.getHira5().equalsIgnoreCase("0") || invoice.getPrice5().equalsIgnoreCase("0")
                || invoice.getTotal5().equalsIgnoreCase("0"))
            holder.layoutE.setVisibility(View.GONE);
        else {
            holder.layoutE.setVisibility(View.VISIBLE);

            holder.heeraE.setText(invoice.getHira5());
            holder.bhavE.setText(invoice.getPrice5());
            holder.totalE.setText(invoice.getTotal5());
        }

        if (invoice.getHira6().equalsIgnoreCase("0") || invoice.getPrice6().equalsIgnoreCase("0")
                || invoice.getTotal6().equalsIgnoreCase("0"))
            holder.layoutF.setVisibility(View.GONE);
        else {
            holder.layoutF.setVisibility(View.VISIBLE);

            holder.heeraF.setText(invoice.getHira6());
            holder.bhavF.setText(invoice.getPrice6());
            holder.totalF.setText(invoice.getTotal6());
        }

        // The icon's view id is replaced with this row's adapter position.
        holder.editIcon.setId(position);
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The extra under "arraylistPos" holds the InvoiceEntry itself, passed as
                // Serializable, together with isUpdate true. The listener captures the entry that
                // was bound, not a position.
                Intent intent = new Intent(context, AddHeeraActiviy.class);
                intent.putExtra("isUpdate", true);
                intent.putExtra("arraylistPos", invoice);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row, viewGroup, false);
        return new RowViewHolder(view);
    }

    /**
     * Looks up every row view once, when the row is inflated, so binding only sets text and
     * visibility.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, heeraA, heeraB, heeraC, heeraD, heeraE, heeraF, bhavA, bhavB, bhavC, bhavD, bhavE, bhavF,
                totalA, totalB, totalC, totalD, totalE, totalF, rowTotal, totalLabel;
        LinearLayout layoutA, layoutB, layoutC, layoutD, layoutE, layoutF;
        ImageView editIcon;

        public RowViewHolder(View itemView) {
            //      setup our list; attach our visual components to our values
            super(itemView);
            dateText = itemView.findViewById(R.id.text_row_date);
            heeraA = itemView.findViewById(R.id.row_a_heera);
            heeraB = itemView.findViewById(R.id.row_b_heera);
            heeraC = itemView.findViewById(R.id.row_c_heera);
            heeraD = itemView.findViewById(R.id.row_d_heera);
            heeraE = itemView.findViewById(R.id.row_e_heera);
            heeraF = itemView.findViewById(R.id.row_f_heera);
            bhavA = itemView.findViewById(R.id.row_a_bhav);
            bhavB = itemView.findViewById(R.id.row_b_bhav);
            bhavC = itemView.findViewById(R.id.row_c_bhav);
            bhavD = itemView.findViewById(R.id.row_d_bhav);
            bhavE = itemView.findViewById(R.id.row_e_bhav);
            bhavF = itemView.findViewById(R.id.row_f_bhav);
            totalA = itemView.findViewById(R.id.row_a_total);
            totalB = itemView.findViewById(R.id.row_b_total);
            totalC = itemView.findViewById(R.id.row_c_total);
            totalD = itemView.findViewById(R.id.row_d_total);
            totalE = itemView.findViewById(R.id.row_e_total);
            totalF = itemView.findViewById(R.id.row_f_total);
            // layoutA to layoutF wrap entry slots 1 to 6 and are the containers that
            // onBindViewHolder shows or hides.
            layoutA = itemView.findViewById(R.id.layout_a);
            layoutB = itemView.findViewById(R.id.layout_b);
            layoutC = itemView.findViewById(R.id.layout_c);
            layoutD = itemView.findViewById(R.id.layout_d);
            layoutE = itemView.findViewById(R.id.layout_e);
            layoutF = itemView.findViewById(R.id.layout_f);

            rowTotal = itemView.findViewById(R.id.row_total);
            totalLabel = itemView.findViewById(R.id.tv_total);
            editIcon = itemView.findViewById(R.id.iv_edit);


        }
    }
}
