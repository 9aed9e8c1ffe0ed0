/*
 * Shows tipster articles as rows with a formatted publication time, a title in the title font and
 * a description in the content font. setNews replaces the held list and addNews appends to it,
 * each notifying the list view.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.model.TipsterArticle;

public class TipsterNewsAdapter extends BaseAdapter {

	private static final String DATETIME_PATTERN = "MMMM dd, yyyy - HH:mm";
	/**
	 * One formatter is shared by all instances. Its pattern gives the full month name, a two-digit
	 * day, a four-digit year, a dash and the 24-hour time, in the default locale at class load.
	 */
	private static final DateFormat FORMATTER = new SimpleDateFormat(DATETIME_PATTERN);
	private FontsConfig fontsConfig;
	private List<TipsterArticle> news = new ArrayList<TipsterArticle>();
	private Context context;

	public TipsterNewsAdapter(FontsConfig fontsConfig, Context context) {
		this.fontsConfig = fontsConfig;
		this.context = context;
	}

	public int getCount() {
		return news.size();
	}

	public Object getItem(int position) {
		return news.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, since every row uses the same layout and each
		// field is rewritten below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.fragment_tipster_article, null);
		}
		TipsterArticle article = (TipsterArticle) getItem(position);
		TextView publicationDateView = (TextView) convertView.findViewById(R.id.publication_date);
		publicationDateView.setTypeface(fontsConfig.getContentFont());
		publicationDateView.setText(FORMATTER.format(article.getPublicationDate()));
		TextView titleView = (TextView) convertView.findViewById(R.id.title);
		titleView.setTypeface(fontsConfig.getTitleFont());
		titleView.setText(article.getTitle());
		TextView descriptionView = (TextView) convertView.findViewById(R.id.description);
		descriptionView.setTypeface(fontsConfig.getContentFont());
		descriptionView.setText(article.getDescription());
		return convertView;
	}

	public void clear() {
		news.clear();
		notifyDataSetChanged();
	}

	/**
	 * Clears the list, then appends through addNews, so a single change notice is sent.
	 */
	public void setNews(List<TipsterArticle> news) {
		this.news.clear();
		addNews(news);
	}

	public void addNews(List<TipsterArticle> news) {
		this.news.addAll(news);
		notifyDataSetChanged();
	}

}
