/*
 * onCreate picks the saved-label text for the stored language and takes the entries from the
 * intent. buildLines turns them into one text line per entry plus a final sum line, and writePdf
 * flows those lines down A4 pages and saves the document. The same file name is used on every run,
 * so each PDF replaces the last one. The screen then shows either the label and the absolute path,
 * or the IOException's message.
 */
package ixrizo.daimonddairypro.hiraapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import ixrizo.daimonddairypro.hiraapp.model.InvoiceEntry;
import ixrizo.daimonddairypro.hiraapp.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a PDF of the entries under "arrayList": a line per entry with its date, each row that
 * the month list shows as hira x bhav = total, and the entry's grand total; then the sum of the
 * grand totals. It is saved in the app's files directory, and the screen says where. The PDF's
 * words are English, since its standard font has only Latin letters.
 */
public class PdfActivity extends AppCompatActivity {

    /**
     * In PDF points: the left and top inset, and the lowest baseline y before a new page is
     * started.
     */
    static final float MARGIN = 40;
    static final float LEADING = 14;

    SharedPreferences prefs;
    TextView pathText;

    private List<String> buildLines(ArrayList<InvoiceEntry> entries) {
        // Entry dates arrive as yyyy-MM-dd and are printed as dd-MM-yyyy; an unparsable date is
        // kept as received, and the line is still written.
        SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dmyFormat = new SimpleDateFormat("dd-MM-yyyy");
        DecimalFormat formatter = new DecimalFormat("#.##");
        List<String> lines = new ArrayList<>();
        double sum = 0;
        for (InvoiceEntry entry : entries) {
            String date = entry.getDate();
            try {
                date = dmyFormat.format(ymdFormat.parse(entry.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            StringBuilder line = new StringBuilder(date);
            String[][] rows = {
                    {entry.getHira1(), entry.getPrice1(), entry.getTotal1()},
                    {entry.getHira2(), entry.getPrice2(), entry.getTotal2()},
                    {entry.getHira3(), entry.getPrice3(), entry.getTotal3()},
                    {entry.getHira4(), entry.getPrice4(), entry.getTotal4()},
                    {entry.getHira5(), entry.getPrice5(), entry.getTotal5()},
                    {entry.getHira6(), entry.getPrice6(), entry.getTotal6()}};
            // For example, a row 10, 52, 520.00 adds "    10 x 52 = 520.00", while 0, 10, 0.00 is
            // dropped for its hira. Only the exact text "0" counts, so "0.00" alone drops nothing.
            for (String[] row : rows) {
                // The same rows as InvoiceRowAdapter shows: none of the three is "0"
                if (!row[0].equalsIgnoreCase("0") && !row[1].equalsIgnoreCase("0") && !row[2].equalsIgnoreCase("0"))
                    line.append("    ").append(row[0]).append(" x ").append(row[1]).append(" = ").append(row[2]);
            }
            line.append("    Total ").append(entry.getGrandTotal());
            lines.add(line.toString());
            // The sum uses the stored grand totals, which must parse as numbers; otherwise
            // parseDouble throws NumberFormatException, which onCreate's IOException catch does
            // not cover.
            sum = sum + Double.parseDouble(entry.getGrandTotal());
        }
        // "#.##" keeps at most two decimals and drops trailing zeros. Grand totals 520.00 and
        // 122.50 print as "Total 642.5", and an empty list prints "Total 0".
        lines.add("Total " + formatter.format(sum));
        return lines;
    }

    private File writePdf(List<String> lines) throws IOException {
        PDFBoxResourceLoader.init(getApplicationContext());
        File file = new File(getFilesDir(), "hira.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPageContentStream stream = null;
            float y = 0;
            for (String line : lines) {
                if (stream == null || y < MARGIN) {
                    if (stream != null) {
                        stream.endText();
                        stream.close();
                    }
                    PDPage page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    stream = new PDPageContentStream(document, page);
                    stream.beginText();
                    stream.setFont(PDType1Font.HELVETICA, 9);
                    stream.setLeading(LEADING);
                    y = page.getMediaBox().getHeight() - MARGIN;
                    stream.newLineAtOffset(MARGIN, y);
                }
                stream.showText(line);
                stream.newLine();
                y = y - LEADING;
            }
            // buildLines always adds the sum line, so a page exists and stream is set here; the
            // last content stream must be closed before the document is saved.
            stream.endText();
            stream.close();
            document.save(file);
        }
        return file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        prefs = getSharedPreferences(AppUtils.prefsName, Context.MODE_PRIVATE);
        pathText = findViewById(R.id.tv_path);

        String savedLabel;
        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            savedLabel = getResources().getString(R.string.hin_pdf_saved);
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            savedLabel = getResources().getString(R.string.eng_pdf_saved);
        } else {
            savedLabel = getResources().getString(R.string.pdf_saved);
        }

        ArrayList<InvoiceEntry> entries = (ArrayList<InvoiceEntry>) getIntent().getSerializableExtra("arrayList");
        try {
            File file = writePdf(buildLines(entries));
            pathText.setText(savedLabel + "\n" + file.getAbsolutePath());
        } catch (IOException e) {
            pathText.setText(e.getMessage());
        }
    }
}
