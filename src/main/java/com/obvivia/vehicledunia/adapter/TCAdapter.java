/*
 * Lists terms entries with a title and an HTML description. onBindViewHolder wraps each
 * description in a small HTML page with justified text and renders it in the row's WebView. It
 * then sets the font size, the single-column layout and a transparent background on that WebView.
 * Each holder looks up its title view and WebView once, and binding only loads new content into
 * them.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvivia.vehicledunia.R;
import com.obvivia.vehicledunia.beans.TCBean;

import java.util.List;

public class TCAdapter extends RecyclerView.Adapter<TCAdapter.MyViewHolder> {
    List<TCBean> beanList ;
    Activity activity;

    public TCAdapter(List<TCBean> beanList, Activity activity) {
        this.beanList = beanList;
        this.activity = activity;
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tc, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TCBean bean = beanList.get(position);
        holder.tvtitle.setText(bean.getTitle());

        String mimeType = "text/html";
        String encoding = "utf-8";
        // The description is treated as HTML markup, not plain text.
        String htmlText = bean.getDescription();

        // %s is replaced by the description, so "<p>Hi</p>" becomes <html><body
        // style="text-align:justify"> <p>Hi</p> </body></Html>. A null description is inserted as
        // the text null.
        String text = "<html><body style=\"text-align:justify\"> %s </body></Html>";
        String myData = String.format(text, htmlText);
        // Loaded as text with no base URL, so a % or # in the HTML is not read as URL encoding.
        holder.mywebview.loadDataWithBaseURL(null, myData, mimeType, encoding, null);
        WebSettings settings = holder.mywebview.getSettings();

        // Settings are changed after the load, on a WebView that may be recycled from another row;
        // they apply to what it renders.
        settings.setDefaultFontSize(13);

        // SINGLE_COLUMN lays the content out in one column that fits the view width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The transparent background lets the row's own background show behind the rendered text.
        holder.mywebview.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvtitle;
        WebView mywebview;
        public MyViewHolder(View view) {
            super(view);
            tvtitle = view.findViewById(R.id.tvtitle);
            mywebview = view.findViewById(R.id.webView);
        }
    }
}
