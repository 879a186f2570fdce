/*
 * Binds a list of OperatingJournal entries to rows of item_driving_log, where each entry is either
 * a month header or a journal row. getView reuses recycled rows through the VojListHolder kept as
 * the view tag, so each branch sets the visibility, colors and margins it depends on rather than
 * trusting the recycled state. Row coloring and the seq tag read by click listeners depend on
 * staffSeq, which the constructor loads once from registration preferences. Checkable mode,
 * toggled through setCheckableMode, shifts rows right and disables their clicks. The last row gets
 * a bottom spacer sized from the item count.
 */
package com.dalvera.voj.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalvera.voj.R;
import com.dalvera.voj.preference.RegisterPreference;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.type.OperatingJournal;
import com.dalvera.voj.util.JUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;

public class VojAdapter extends BaseAdapter {
     
    private List<OperatingJournal> operatingJournals;
    private Activity activity;
    private LayoutInflater inflater;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener itemClickListenerForLocal;
    private View.OnLongClickListener itemLongClickListener;
    /**
     * Seq of the staff registered on this device, or 0 when preferences are the old version or
     * hold no staff; a positive value switches rows to per-staff coloring and restricts tagging to
     * that staff's journals.
     */
    private long staffSeq = 0;
    
    // 운행기록 체크용 변수들
    private boolean isCheckableMode;    // 체크모드인지 아닌지 설정값
    /**
     * Left margin in pixels, from 60dp, applied to rows in checkable mode; it is static, so each
     * constructor call overwrites it and every reader sees the value from the latest construction.
     */
    public static  int CHECKBOX_MARGIN_WIDTH;
    
    private Hashtable<Integer,View> hashConvertView = new Hashtable<Integer,View>();
    
    
    public VojAdapter(Activity activity, List<OperatingJournal> operatingJournals, View.OnClickListener itemClickListener,
    		View.OnClickListener itemClickListenerForLocal,View.OnLongClickListener itemLongClickListener) {
    	this.activity = activity;
    	this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.operatingJournals = operatingJournals;
        this.itemClickListener = itemClickListener;
        this.itemClickListenerForLocal = itemClickListenerForLocal;
        this.itemLongClickListener = itemLongClickListener;
         
        this.isCheckableMode = false;
        CHECKBOX_MARGIN_WIDTH = JUtil.getDpiToPixel(activity,60);
        
        // 어드민 휴대폰이면 전체를 보여주고 멤버면 멤버것만 로컬 데이터 뿌려줌..
    	if(RegisterPreference.isOldVersion(activity)==false){
    		// A null staff leaves staffSeq at 0, which getView treats as showing every journal
    		// with today-highlight coloring.
    		if(RegisterPreference_v2.getStaff(activity) != null){
    			staffSeq = (RegisterPreference_v2.getStaff(activity).getSeq());
    		}
    	}
    }
   
    /**
     * 체크모드를 설정한다.
     * @param isCheckableMode - 체크모드인지 아닌지.
     */
    public void setCheckableMode(boolean isCheckableMode) {
        // Only stores the flag; rows pick it up the next time getView binds them, so the list must
        // be redrawn for the change to show.
        this.isCheckableMode = isCheckableMode;
    }

    /**
     * 현재 체크모드인지 설정값을 가져온다.
     * */
    public boolean isCheckableMode() {
        return isCheckableMode;
    }
    
    @Override
    public int getCount() {
        return operatingJournals.size();
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted, removed or reordered.
        return position;
    }

    @Override
    public OperatingJournal getItem(int position) {
    	// Reads the list passed to the constructor directly, so changes the caller makes to it
    	// show on the next bind; an out-of-range position throws.
    	return operatingJournals.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        VojListHolder holder;
        OperatingJournal journal = getItem(position);
        // A fresh row gets its holder built once and stored as the tag; a recycled convertView is
        // assumed to carry a VojListHolder tag from this adapter.
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_driving_log, parent, false);
            holder = new VojListHolder(v);
            v.setTag(holder);
            
            // Keyed by the position at which the view was first inflated; recycled views are not
            // registered again under later positions.
            hashConvertView.put(position,v);
        } else {
        	v = convertView;
            holder = (VojListHolder) v.getTag();
         }
 
        if(journal.isHeader()==false){
            // 운행기록 리스트 뿌리기.

        	SimpleDateFormat formatter = new SimpleDateFormat("dd");
        	// Formatters are created on each bind and use the default locale and time zone.
        	SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
        	NumberFormat fnum = NumberFormat.getInstance(); 



    		/*시작일의 요일 문자열 만들기*/
    		String sDate = "2014-05-01";
    		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
    		// The start date is turned into yyyy-MM-dd text and handed to JUtil.getDateDay; if
    		// that throws, the trace is printed and the fixed default weekday stays.
    		sDate = simpleDate.format(journal.getStartDate());
    		String sDayOfWeek = "월요일";
    		try {
    			sDayOfWeek = JUtil.getDateDay(sDate,"yyyy-MM-dd")+"요일";
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		
    		
    		// With a known staff, that staff's own journals get the accent background and all
    		// others grey; with none, a row is highlighted only when its start date matches
    		// today's date.
    		if(staffSeq > 0){
    			if(staffSeq == journal.getStaffSeq()){
    				holder.layoutListBgColor.setBackgroundColor(Color.parseColor("#0b7ce6"));
    			}else{
    				holder.layoutListBgColor.setBackgroundColor(Color.parseColor("#cccccc"));
    			}
    		}else{
	            // 오늘인 날만 빨간색으로 처리한다
	    		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
	    		String startDate = "2014-12-06";
	    		startDate = simpleFormat.format(journal.getStartDate());
	    		Long now = System.currentTimeMillis();
	    		String currentDate = simpleFormat.format(now);
	    		// Comparing formatted day strings ignores the time of day, so any start time on
	    		// today's date matches.
	    		if(currentDate.equals(startDate)){
	    			//오늘 
	    			holder.layoutListBgColor.setBackgroundColor(Color.parseColor("#e42640"));
	    		}else{
	    			holder.layoutListBgColor.setBackgroundColor(Color.parseColor("#cccccc"));
	    		}
            }
    		
    		

            // Journal rows hide the header part of the shared layout and the header branch below
            // does the reverse, which matters because recycled views move between the two kinds.
            holder.layoutHeader.setVisibility(View.GONE);
            holder.layoutList.setVisibility(View.VISIBLE);

            
            holder.textViewDate.setText(formatter.format(journal.getStartDate()));       
            holder.textViewWeek.setText(sDayOfWeek);
            holder.textViewStartTime.setText(timeFormatter.format(journal.getStartTime()));
            holder.textViewStopTime.setText(timeFormatter.format(journal.getStopTime()));
            holder.textViewStopAddress.setText(journal.getStopAddress());
            holder.textViewStartAddress.setText(journal.getStartAddress());        
            
            
    		//주소값이 비어있을때는 대체 메시지..
    		if(TextUtils.isEmpty(journal.getStopAddress().trim()) == true){
    			holder.textViewStopAddress.setText("위치정보가 없습니다.");
    		}
    		if(TextUtils.isEmpty(journal.getStartAddress().trim()) == true){
    			holder.textViewStartAddress.setText("위치정보가 없습니다.");
    		}
            
            
            // Reset before the purpose branch because only g and the fallback set their own color,
            // and a recycled row may still carry one of those.
            holder.textViewPurpose.setTextColor(Color.parseColor("#606060"));
    		
    		// Codes e and a show their strings in the default grey, g shows its string in a
    		// lighter grey, and any other code, including null, falls back to purpose_x in the
    		// accent color.
    		if("e".equals(journal.getPurpose())) {
    			holder.textViewPurpose.setText(activity.getString(R.string.purpose_e));
    		} else if("a".equals(journal.getPurpose())) {
    			holder.textViewPurpose.setText(activity.getString(R.string.purpose_a));
    		} else if ("g".equals(journal.getPurpose())){
    			holder.textViewPurpose.setText(activity.getString(R.string.purpose_g));
				holder.textViewPurpose.setTextColor(Color.parseColor("#BBBBBB"));
    		} else {
    			holder.textViewPurpose.setText(activity.getString(R.string.purpose_x));
				holder.textViewPurpose.setTextColor(Color.parseColor("#0b7ce6"));
    		}
    		
    		
            // Hyundai 거리가 저장되어 있으면 그 거리를 보여준다
        	if(journal.getHyundaiSave() != null){
    			// Only the exact value "Y" selects the alternate saved distance; "N", any other
    			// value or null show the regular distance.
    			if(journal.getHyundaiSave().equals("Y")) {
    				Log.d("vojDebug", "getHyundaiSave().equals(\"Y\")");
    				holder.textViewDistance.setText(fnum.format(journal.getHyundaiDistance())); //현대것을 넣어준다.
    			}else{
    				Log.d("vojDebug", "getHyundaiSave().equals(\"N\")");
    				holder.textViewDistance.setText(fnum.format(journal.getDistance()));
    			}
    		}else{
    			holder.textViewDistance.setText(fnum.format(journal.getDistance()));
    		}
            // NumberFormat follows the default locale, so 12345 shows as 12,345km where commas
            // group thousands.
            holder.textViewStartDistance.setText(fnum.format(journal.getStartDistance()) + "km");
            holder.textViewStopDistance.setText(fnum.format(journal.getStopDistance()) + "km");         
      
       // 리스트 클릭때 운행기록 seq를 가지고 있게 

			holder.layoutList.setTag(journal.getSeq());
		 	//어드민이면 전체DATA 넣어주고 멤버면 멤버것만 넣어주기
	 		if( (staffSeq > 0 && staffSeq == journal.getStaffSeq()) || staffSeq < 1){
	 			// Click listeners read this tag: own journals, or any journal when no staff is
	 			// set, carry their seq, while other staff's journals carry -1L.
	 			holder.layoutList.setTag(journal.getSeq());
	 		}else{
	 			holder.layoutList.setTag(-1L);
	 		}


            // Checkable mode pushes the card right by CHECKBOX_MARGIN_WIDTH to make room for the
            // check area and makes the row neither clickable nor long-clickable.
            if (isCheckableMode) {
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) holder.layoutDrivingLog.getLayoutParams();
                param.leftMargin = CHECKBOX_MARGIN_WIDTH;
                holder.layoutDrivingLog.setLayoutParams(param);

                // 로컬데이터이면 회색 배경으로 표시
                if (journal.isLocalData() == true) {
                    // LOCAL DATA LIST UI 처리
                    holder.layoutDrivingLog.setBackgroundResource(R.drawable.background_effect_gray);
                    holder.layoutCheck.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    holder.layoutLocalData.setVisibility(View.VISIBLE);
                } else {
                    holder.layoutDrivingLog.setBackgroundResource(R.drawable.background_effect);
                    holder.layoutCheck.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.layoutLocalData.setVisibility(View.GONE);
                }

                // 데이터 클릭 제한.
                holder.layoutList.setClickable(false);
                holder.layoutList.setLongClickable(false);
            } else {
                // Outside checkable mode the margin goes back to 0; setOnClickListener and
                // setOnLongClickListener below also make the row clickable again after checkable
                // mode turned that off.
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) holder.layoutDrivingLog.getLayoutParams();
                param.leftMargin = 0;
                holder.layoutDrivingLog.setLayoutParams(param);

                // 로컬데이터이면 회색 배경으로 표시하고 로컬용 클릭 리스너 설정
                if (journal.isLocalData() == true) {
                    // LOCAL DATA LIST UI 처리
                    holder.layoutDrivingLog.setBackgroundResource(R.drawable.background_effect_gray);
                    holder.layoutCheck.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    holder.layoutLocalData.setVisibility(View.VISIBLE);
                    // Local journals get their own click listener, while both kinds share the
                    // long-click listener.
                    holder.layoutList.setOnClickListener(itemClickListenerForLocal);
                    holder.layoutList.setOnLongClickListener(itemLongClickListener);
                    holder.buttonListDelete.setClickable(false);
                } else {
                    holder.layoutDrivingLog.setBackgroundResource(R.drawable.background_effect);
                    holder.layoutCheck.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.layoutLocalData.setVisibility(View.GONE);
                    holder.layoutList.setOnClickListener(itemClickListener);
                    holder.layoutList.setOnLongClickListener(itemLongClickListener);
                }
            }
        }else{
            // DATE HEADER 뿌린다
            
            holder.layoutHeader.setVisibility(View.VISIBLE);
            holder.layoutList.setVisibility(View.GONE);
            
            // 저장된 운행기록이 없습니다 
            if(getCount() == 1){
            	holder.textViewEmptyMessage.setVisibility(View.VISIBLE);
            	holder.textViewEmptyMessage.setText(journal.getThisMonth() + " " + activity.getString(R.string.empty_operating_journals));
            }else{
            	holder.textViewEmptyMessage.setVisibility(View.GONE);
            }
            
        }
        
        
        // The last row gets a spacer of 110dp, or (5 - count) x 110dp when fewer than 5 items
        // exist; for example 2 items give 330dp and 4 items give 110dp. The cast below requires
        // the spacer's parent to be a LinearLayout.
        if(position==(getCount()-1)){
        	holder.bottomBlank.setVisibility(View.VISIBLE);
        	int blankHeight = JUtil.getDpiToPixel(activity, 110);
        	if(getCount() < 5){
        		blankHeight = (5-getCount()) * JUtil.getDpiToPixel(activity, 110);
        	}
        	LinearLayout.LayoutParams bottomBlankLayoutParams = (LinearLayout.LayoutParams) holder.bottomBlank.getLayoutParams();
        	bottomBlankLayoutParams.height = blankHeight;
        	holder.bottomBlank.setLayoutParams(bottomBlankLayoutParams);
        	
        }else{
        	holder.bottomBlank.setVisibility(View.GONE);
        }
        
        return v;
    }

    private void openWeb(String url) {
        if(!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
    }
}
