/*
 * Drives a week-day picker made of seven day toggles, Monday to Sunday at indexes 0 to 6, plus
 * three preset radio buttons for weekdays, weekend and every day. avalidChoice holds the selected
 * days and is kept in step with the toggles' colors and the radio state. getView must run first,
 * because it inflates the layout and fills tvDays and the radio fields that every other method
 * uses. Clicking a preset rewrites all seven days, toggling a day recomputes which preset matches,
 * and setChecked loads an existing value.
 */
package utils.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.kidproject.R;

@SuppressLint("InflateParams")
public class ValidDatesViewUtil implements View.OnClickListener{
	
	private final int[] daysId;
	private boolean[] avalidChoice;
	private TextView[] tvDays;
	
	private Context mContext;
	private RadioButton rb1,rb2,rb3;
	
	public ValidDatesViewUtil(Context context) {
		// The order of daysId defines the index meaning used everywhere: 0 is Monday and 6 is
		// Sunday.
		this.daysId = new int[]{R.id.tv_mon,R.id.tv_tue,R.id.tv_wed,R.id.tv_thu,R.id.tv_fri,R.id.tv_sat,R.id.tv_sun};
		this.avalidChoice = new boolean[7];
		this.tvDays = new TextView[7];
		this.mContext = context;
	}

	public View getView() {
		int len, i ;

		TextView tv;
		View validDatesView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_valid_dates, null);

		// 7个开关
		len = daysId.length;
		for (i = 0; i < len; i++) {
			tv = (TextView) validDatesView.findViewById(daysId[i]);
			tv.setOnClickListener(this);
			tvDays[i] = tv;
		}
		rb1 = (RadioButton) validDatesView.findViewById(R.id.radio1);
		rb2 = (RadioButton) validDatesView.findViewById(R.id.radio2);
		rb3 = (RadioButton) validDatesView.findViewById(R.id.radio3);
		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
		rb3.setOnClickListener(this);
		return validDatesView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_mon:
			changeValidDays(0);
			break;
		case R.id.tv_tue:
			changeValidDays(1);
			break;
		case R.id.tv_wed:
			changeValidDays(2);
			break;
		case R.id.tv_thu:
			changeValidDays(3);
			break;
		case R.id.tv_fri:
			changeValidDays(4);
			break;
		case R.id.tv_sat:
			changeValidDays(5);
			break;
		case R.id.tv_sun:
			changeValidDays(6);
			break;

		case R.id.radio1:
			setValidDates(1);
			break;
		case R.id.radio2:
			setValidDates(2);
			break;
		case R.id.radio3:
			setValidDates(3);
			break;
		default:
			break;
		}

	}
	/**
	 * 
	 * @param i 1、周一至周五，
	 * 2:周六至周日，
	 * 3：每天
	 */
	private void setValidDates(int i) {
		// Only the two other radios are unchecked; the clicked radio checks itself.
		if (i == 1) {
			rb2.setChecked(false);
			rb3.setChecked(false);
		} else if (i == 2) {
			rb1.setChecked(false);
			rb3.setChecked(false);
		} else if (i == 3) {
			rb1.setChecked(false);
			rb2.setChecked(false);
		}

		int len, j;
		TextView tv;
		len = avalidChoice.length;
		for (j = 0; j < len; j++) {
			// Presets overwrite every flag: 1 sets indexes 0 to 4 and clears 5 and 6, 2 does the
			// reverse, and 3 sets all. Any other value leaves the flags as they are and only
			// redraws.
			if (i == 1) {
				if (j < 5) {
					avalidChoice[j] = true;
				} else
					avalidChoice[j] = false;
			} else if (i == 2) {
				if (j < 5) {
					avalidChoice[j] = false;
				} else
					avalidChoice[j] = true;
			} else if (i == 3) {
				avalidChoice[j] = true;
			}

			tv = tvDays[j];
			if (avalidChoice[j]) {
				tv.setBackgroundResource(R.drawable.bg_week_check);
				tv.setTextColor(mContext.getResources().getColor(
						R.color.base_color_press));
			} else {
				tv.setBackgroundResource(R.drawable.bg_week_uncheck);
				tv.setTextColor(mContext.getResources().getColor(R.color.grey));
			}

		}
	}

	private void changeValidDays(int i) {
		TextView tv = tvDays[i];
		boolean isChoice = avalidChoice[i];
		if (isChoice) {
			tv.setBackgroundResource(R.drawable.bg_week_uncheck);
			tv.setTextColor(mContext.getResources().getColor(R.color.grey));
			avalidChoice[i] = false;
		} else {
			tv.setBackgroundResource(R.drawable.bg_week_check);
			tv.setTextColor(mContext.getResources().getColor(
					R.color.base_color_press));
			avalidChoice[i] = true;
		}
		
		// After each toggle the radios are derived again from the flags, so selecting Saturday and
		// Sunday by hand also checks the weekend preset.
		getChoiceValidDates();
	}

	private void getChoiceValidDates() {
		int countWeekDay =0;
		int countWeekend = 0;
		if(avalidChoice[0]){
			countWeekDay++;
		}
		if(avalidChoice[1]){
			countWeekDay++;
		}
		if(avalidChoice[2]){
			countWeekDay++;
		}
		if(avalidChoice[3]){
			countWeekDay++;
		}
		if(avalidChoice[4]){
			countWeekDay++;
		}
		if(avalidChoice[5]){
			countWeekend++;
		}
		if(avalidChoice[6]){
			countWeekend++;
		}
		// Exactly Monday to Friday gives preset 1, exactly Saturday and Sunday gives 2, and all
		// seven gives 3. Any other mix, such as Monday plus Saturday, clears all radios.
		if (countWeekDay == 5 && countWeekend == 0) {
				setRadioButtonStatus(1);
		}else if(countWeekDay == 0 && countWeekend == 2){
				setRadioButtonStatus(2);
		}else if(countWeekDay + countWeekend == 7){
				setRadioButtonStatus(3);
		}else{
			setRadioButtonStatus(0);
		}
	}

	/**
	 * 
	 * @param index
	 *            0=不选择，1=周一到周五，2=周六日，3=每天
	 */
	private void setRadioButtonStatus(int index) {
		if (index == 0) {
			rb1.setChecked(false);
			rb2.setChecked(false);
			rb3.setChecked(false);// 不选中
		} else if (index == 1) {// 周一到周五
			rb1.setChecked(true);
			rb2.setChecked(false);
			rb3.setChecked(false);
		} else if (index == 2) {// 周六日
			rb1.setChecked(false);
			rb2.setChecked(true);
			rb3.setChecked(false);
		} else if (index == 3) {// 每天
			rb1.setChecked(false);
			rb2.setChecked(false);
			rb3.setChecked(true);
		}
	}
	
	
	public void setChecked(int num){
		// 127, 96 and 31 select the every-day, weekend and weekday radios respectively; any other
		// number clears them.
		if (num == 127) {
			setRadioButtonStatus(3);
		} else if (num == 96) {
			setRadioButtonStatus(2);
		} else if (num == 31) {
			setRadioButtonStatus(1);
		} else {
			setRadioButtonStatus(0);
		}
		// Days are matched by finding each localized day name in the text from
		// ConvertUtil.num2day. Flags are only ever set to true here, so days set by an earlier
		// call or click stay selected.
		String str = ConvertUtil.num2day(mContext,num);
		if(str.contains(mContext.getString(R.string.monday))){
			avalidChoice[0] = true;
		}
		if(str.contains(mContext.getString(R.string.tuesday))){
			avalidChoice[1] = true;
		}
		if(str.contains(mContext.getString(R.string.wednesday))){
			avalidChoice[2] = true;
		}
		if(str.contains(mContext.getString(R.string.thursday))){
			avalidChoice[3] = true;
		}
		if(str.contains(mContext.getString(R.string.friday))){
			avalidChoice[4] = true;
		}
		if(str.contains(mContext.getString(R.string.saturday))){
			avalidChoice[5] = true;
		}
		if(str.contains(mContext.getString(R.string.sunday))){
			avalidChoice[6] = true;
		}
		setValidDays();
	}
	
	private void setValidDays(){
		int len = avalidChoice.length;
		TextView tv;
		for (int j = 0; j < len; j++) {
			tv = tvDays[j];
			if (avalidChoice[j]) {
				tv.setBackgroundResource(R.drawable.bg_week_check);
				tv.setTextColor(mContext.getResources().getColor(
						R.color.base_color_press));
			} else {
				tv.setBackgroundResource(R.drawable.bg_week_uncheck);
				tv.setTextColor(mContext.getResources().getColor(R.color.grey));
			}
		}
	}

	/**
	 * 获取7个开关对应的开关值
	 * @return booleans[]
	 */
	public boolean[] getValidDate(){
		// Returns the live array rather than a copy, so later clicks change what the caller holds.
		return this.avalidChoice;
	}
	

}
