/*
 * Shows a fixed list of three wash cards, each with its type, its deadline and the days left until
 * that deadline. initlistview builds the entries in memory and gives them to MyAdapter. MyAdapter
 * colours each row by its type name and calls getBetweenDay to turn the deadline string into a day
 * count. Tapping the title's left area finishes the screen.
 */
package com.pelvafen.parking.activity.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvafen.parking.R;
import com.pelvafen.parking.activity.base.BaseActivity;
import com.pelvafen.parking.entity.WashCard;
import com.pelvafen.parking.view.PublicTitleView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WashcardActivity extends BaseActivity implements View.OnClickListener
 {

	private PublicTitleView ptv_title;

	private ListView lvWashcard;

	/**
	 * Filled once in initlistview; the adapter reads it by position.
	 */
	private List<WashCard> lists = new ArrayList<WashCard>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_washcard);
		initlistview();
	}
	private void initlistview() {
		ptv_title = (PublicTitleView) findViewById(R.id.ptv_title);
		ptv_title.setLeftOnClickListener(this);
		lvWashcard = (ListView) findViewById(R.id.lv_washcard);
		// The entries are built in code here; nothing is loaded from elsewhere.
		WashCard washCard01 = new WashCard(1, "月卡", "2016-3-31");
		lists.add(washCard01);
		WashCard washCard02 = new WashCard(2, "季卡", "2016-9-1");
		lists.add(washCard02);
		WashCard washCard03 = new WashCard(2, "年卡", "2017-2-18");
		lists.add(washCard03);
		lvWashcard.setAdapter(new MyAdapter());	
	}

	class MyAdapter extends BaseAdapter
	{

		LayoutInflater inflater = getLayoutInflater();
		public MyAdapter() {}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Inflates and looks up the views only for a new row; a recycled row already carries
			// its holder in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_washcard, null);
				holder = new ViewHolder();
				holder.tvWashcardType = (TextView) convertView.findViewById(R.id.tv_washcard_type);
				holder.tvResidualTime = (TextView) convertView.findViewById(R.id.tv_residual_time);
				holder.tvDeadline = (TextView) convertView.findViewById(R.id.tv_deadline);
				holder.rlWashcard = (RelativeLayout) convertView.findViewById(R.id.rl_washcard);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each of the three type names gets its own colour resource; a type matching none of
			// them keeps whatever background the row view already has.
			if (lists.get(position).getWashcardType().equals("年卡")) {
				holder.rlWashcard.setBackgroundColor(getResources().getColor(R.color.yearcard_green));
			}else if (lists.get(position).getWashcardType().equals("季卡")) {
				holder.rlWashcard.setBackgroundColor(getResources().getColor(R.color.seasoncard_yellow));
			}else if (lists.get(position).getWashcardType().equals("月卡")) {
				holder.rlWashcard.setBackgroundColor(getResources().getColor(R.color.monthcard_red));
			}
			holder.tvWashcardType.setText(lists.get(position).getWashcardType());
			holder.tvDeadline.setText(lists.get(position).getWashcardTime());
			// If the deadline cannot be parsed, the exception is printed and the days-left text
			// keeps its previous value, which on a recycled row belongs to another card.
			try {
				holder.tvResidualTime.setText("剩余"+getBetweenDay(lists.get(position).getWashcardTime())+"天");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		class ViewHolder {
			TextView tvWashcardType;

			TextView tvResidualTime;

			TextView tvDeadline;

			RelativeLayout rlWashcard;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_fl:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the whole days from today to a yyyy-MM-dd deadline as text, negative once the
	 * deadline has passed; today is formatted and parsed back so that both calendars start at
	 * midnight.
	 */
	public String getBetweenDay(String residualTime)throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		String currentTime = df.format(calendar.getTime());
		Calendar calst = Calendar.getInstance();
		Calendar caled = Calendar.getInstance();
		calst.setTime(df.parse(currentTime));
		caled.setTime(df.parse(residualTime));
		// 设置时间为0时 
		calst.set(Calendar.HOUR_OF_DAY, 0); 
		calst.set(Calendar.MINUTE, 0); 
		calst.set(Calendar.SECOND, 0); 
		caled.set(Calendar.HOUR_OF_DAY, 0); 
		caled.set(Calendar.MINUTE, 0); 
		caled.set(Calendar.SECOND, 0); 
		// 得到两个日期相差的天数
		int days = (int) Math.round((caled.getTimeInMillis() - calst.getTimeInMillis()) / (3600 * 24 * 1000.0));
		return String.valueOf(days);
	}
	

}
