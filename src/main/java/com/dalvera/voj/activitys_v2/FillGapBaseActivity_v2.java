/*
 * Base activity for a list of OperatingJournal rows under a flexible header that moves and fades
 * as the list scrolls. Subclasses supply the layout and the Scrollable, call setHeader to install
 * a spacer header and a VojAdapter, and then feed rows through setData or setDataForLocal. Because
 * the spacer takes list position 0, item i of operatingJournals sits at list position i+1, and the
 * checked-row methods convert between the two. Scroll callbacks go to updateViews, which
 * translates the header, button frame and background and sets alpha, but only after the portrait
 * layout listener sets mReady. Row clicks pass the row's tag to the abstract handlers as a seq.
 */
package com.dalvera.voj.activitys_v2;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalvera.voj.R;
import com.dalvera.voj.adapter.VojAdapter;
import com.dalvera.voj.api.DalveraBanner;
import com.dalvera.voj.api.DalveraListBanner;
import com.dalvera.voj.type.OperatingJournal;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.voj.util.JUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class FillGapBaseActivity_v2<S extends Scrollable> extends BaseActivity_v2 implements ObservableScrollViewCallbacks {

	private View frameLayoutButton;
	private FloatingActionButton buttonFab;
	private View buttonStart;
	private View buttonStop;
	private View top;
	private View shadow;
	protected int mFlexibleSpaceImageHeight;
	protected int alphaStandardHeight;
	protected int mActionBarSize;
	protected int mIntersectionHeight;
	protected View mHeader;
	protected View mHeaderBar;
	protected View mListBackgroundView;

	private View mHeaderBackground;
	private VojAdapter vojAdapter;
	protected List<OperatingJournal> operatingJournals;
	private boolean mReady;


	/**
	 * Resolves the actionBarSize attribute through the activity's theme and returns it in pixels,
	 * or -1 when no dimension is found.
	 */
	protected int getActionBarSize() {
		TypedValue typedValue = new TypedValue();
		int[] textSizeAttr = new int[] { R.attr.actionBarSize };
		int indexOfAttrTextSize = 0;
		TypedArray a = obtainStyledAttributes(typedValue.data, textSizeAttr);
		int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
		a.recycle();
		return actionBarSize;
	}
	
	protected ListView listView;

	/**
	 * Must run before setData, setDataForLocal, setCheckableMode and the checked-row methods,
	 * because they all use the listView, vojAdapter and operatingJournals that are created here.
	 */
	protected void setHeader(ListView listView, int headerHeight) {

		this.listView = listView;

        // Empty header view that reserves the flexible space above the list
        View header = new View(this);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        header.setMinimumHeight(headerHeight);
        header.setClickable(true);
        listView.addHeaderView(header);


        // The adapter holds this same list object, so setData and setDataForLocal change it in
        // place and then only need notifyDataSetChanged.
        operatingJournals = new ArrayList<OperatingJournal>();
        vojAdapter = new VojAdapter(this, operatingJournals, itemClickListener, itemClickListenerForLocal, itemLongClickListener);
        listView.setAdapter(vojAdapter);
        
        listView.setItemsCanFocus(false);
        
        // Multiple-choice mode makes the list track checked positions, which the checked-row
        // methods read back. Those positions count the spacer header as 0.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
        });

	}
	
	/**
	 * Switches the adapter's mode and animates the layoutDrivingLog left margin of each visible
	 * row between 0 and CHECKBOX_MARGIN_WIDTH over 200 ms. For example, with a width of 40,
	 * halfway through the animation the margin is 20 on entering and 20 on leaving.
	 */
	public void setCheckableMode(final boolean isCheckableMode) {
		
		
		
		vojAdapter.setCheckableMode(isCheckableMode);


		Log.e("trace", "setCheckableMode");
        int size = listView.getChildCount();
        
        // Only visible rows exist as child views. With none, the adapter is refreshed at once;
        // otherwise it is refreshed once per animated row, when that row's animation ends.
        if (size > 0) {
        	final int checkBoxMarginWidth = VojAdapter.CHECKBOX_MARGIN_WIDTH;
        	
        	for (int i = 0; i < size; i++) {
        		if (listView.getChildAt(i) != null) {
        			final View view = listView.getChildAt(i).findViewById(R.id.layoutDrivingLog);
        			
        			if (view != null) {
                        Animation anim = new Animation() {
                        	
        		        	@Override
        		        	protected void applyTransformation(float interpolatedTime, Transformation t) {
        		        		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
        		        		
        		        		if (isCheckableMode) {
        		        			params.leftMargin = (int) (checkBoxMarginWidth * interpolatedTime);
        		        		} else {
            		        		params.leftMargin = (int) (checkBoxMarginWidth * (1 - interpolatedTime));
        		        		}
        		        		
        		        		view.setLayoutParams(params);
        		        	}
        		        };
        		        
        		        anim.setDuration(200);
        		        
        		        anim.setAnimationListener(new Animation.AnimationListener() {
        		            @Override
        		            public void onAnimationStart(Animation animation) {
        		            	
        		            }
        		            @Override
        		            public void onAnimationRepeat(Animation animation) {
        		            }
        		            @Override
        		            public void onAnimationEnd(Animation animation) { 
        		            	vojAdapter.notifyDataSetChanged();
        		            }
        		        });
        		        
        		        view.startAnimation(anim);
        			}
        		}
        	}
        } else {
        	vojAdapter.notifyDataSetChanged();
        }
        
        // The list banner is hidden while rows are checkable. On leaving that mode, every check is
        // cleared from position 1 to size, which skips the header at 0.
        if (isCheckableMode) {
        	if (dalveraListBanner != null) dalveraListBanner.hide();
        } else {
        	if (dalveraListBanner != null) dalveraListBanner.show();
        	int itemCount = operatingJournals.size();
			for (int i = 1; i <= itemCount; i++) {
				listView.setItemChecked(i, false);
			}
        }
		
        
    }


    
    /**
     * Walks every list position and maps a checked position i to operatingJournals.get(i - 1),
     * because position 0 is the header. For example, checked positions 1 and 3 return the seqs of
     * items 0 and 2.
     */
    public List<Long> getCheckableRemoveSeqList() {

    	SparseBooleanArray checkItems = listView.getCheckedItemPositions();
    	List<Long> removeSeqList = new ArrayList<Long>();
        int count = listView.getCount();
        
        for (int i = 0; i < count; i++) {
        	if(checkItems.get(i)) {
        		// 선택된 아이템 처리
        		if (operatingJournals.get(i - 1) != null) {
        			
        			removeSeqList.add(operatingJournals.get(i - 1).getSeq());
        		}
        	}
        }
        
        return removeSeqList;
    }
    
    /**
     * group counts the switches between unchecked and checked, starting from unchecked. With
     * checked positions 2 and 3 in six rows, the switches fall at 2 and 4, so group is 2 and the
     * list is accepted. With checked positions 2 and 4, the switches fall at 2, 3, 4 and 5, so
     * group is 4 and the selection is rejected.
     */
    public List<Long> getCheckableMergeSeqList() {

    	SparseBooleanArray checkItems = listView.getCheckedItemPositions();
    	List<Long> mergeSeqList = new ArrayList<Long>();
        int count = listView.getCount();
        boolean isCheck = false;
        int group = 0;
        
        for (int i = 0; i < count; i++) {

        	if (checkItems.get(i) != isCheck) {
        		group++;
        	}

        	if(checkItems.get(i)) {
        		// 선택된 아이템 처리
        		int j = i - 1;
        		// A checked position 0, the header, is clamped to item 0 instead of index -1.
        		if (j < 0) {
        			j = 0;
        		}
        		mergeSeqList.add(operatingJournals.get(j).getSeq());
        	}

        	isCheck = checkItems.get(i);

        }
        
        // Only one contiguous block of checked items can be merged
        if (group > 2) {
        	// A rejected selection shows an error dialog and returns null, so callers must check
        	// for null before merging.
        	JAlertDialog.showMessage(activity, getString(R.string.sort_error_item_to_merge));
        	return null;
        } else {
        	return mergeSeqList;	
        }
        
        
    }
    
    /**
     * Checks or unchecks positions 1 to size, so the header at position 0 is never touched.
     */
    public void setCheckAll(boolean isAll) {
    	
    	int itemCount = operatingJournals.size();
		for (int i = 1; i <= itemCount; i++) {
			listView.setItemChecked(i, isAll);
		}
    }
    
    /**
     * Replaces the list contents in place. When isReset is true, a new adapter is built over the
     * same list and attached to the ListView; otherwise the current adapter is only refreshed.
     */
    protected void setData(List<OperatingJournal> operatingJournals, boolean isReset) {
    	
    	this.operatingJournals.clear();
		this.operatingJournals.addAll(operatingJournals);

		if (isReset) {
	        vojAdapter = new VojAdapter(FillGapBaseActivity_v2.this, this.operatingJournals, FillGapBaseActivity_v2.this.itemClickListener, FillGapBaseActivity_v2.this.itemClickListenerForLocal, FillGapBaseActivity_v2.this.itemLongClickListener);
	        listView.setAdapter(vojAdapter);
		}
		
		vojAdapter.notifyDataSetChanged();
    }
    
    /**
     * Inserts the journal at the top only when no existing item has the same seq. A duplicate
     * leaves the list unchanged but still triggers a refresh.
     */
    protected void setDataForLocal(OperatingJournal operatingJournal) {
    	int count = 0;
    	for(int i = 0; i < operatingJournals.size(); i++) {
    		if (operatingJournals.get(i).getSeq() == operatingJournal.getSeq()) {
    			count++;
    		}
    	}
    	
    	if (count == 0) {
    		operatingJournals.add(0, operatingJournal);    		
    	}
    	
		vojAdapter.notifyDataSetChanged();
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());

		mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);

		// The fade distance is two thirds of the flexible space; for example, 300 px gives 200.
		alphaStandardHeight = (int)(mFlexibleSpaceImageHeight / 1.5);
		
		mActionBarSize = getActionBarSize();
		mIntersectionHeight = getResources().getDimensionPixelSize(R.dimen.intersection_height);

		frameLayoutButton = findViewById(R.id.frameLayoutButton);
		buttonStart = findViewById(R.id.buttonStart);
		buttonStop = findViewById(R.id.buttonStop);
		top = findViewById(R.id.top);
		shadow = findViewById(R.id.shadow);
		mHeader = findViewById(R.id.header);
		mHeaderBar = findViewById(R.id.header_bar);
		
		mHeaderBackground = findViewById(R.id.header_background);
		mListBackgroundView = findViewById(R.id.list_background);

		// The scrollable is created before the orientation branch because the portrait path
		// registers its layout listener on it.
		final S scrollable = createScrollable();

		setTitle(null);
		
		// dalveraListBanner and buttonFab are assigned only in portrait. mReady is set only by the
		// portrait layout listener, so updateViews does nothing in landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			dalveraBanner = new DalveraBanner(this, (FrameLayout) findViewById(R.id.frameLayoutMain));
			dalveraBanner.start();

		} else {
			dalveraListBanner = new DalveraListBanner(this, (FrameLayout) findViewById(R.id.frameLayoutMain), (ImageView) findViewById(R.id.imageViewLeft), onDalveraListBannerListener);

			buttonFab = findViewById(R.id.buttonFab);

			// After the first layout, mReady is set and the views are placed for the current
			// scroll position without animation.
			ScrollUtils.addOnGlobalLayoutListener((View) scrollable, new Runnable() {
				@Override
				public void run() {
					mReady = true;
					updateViews(scrollable.getCurrentScrollY(), false);
				}
			});
		}
	}
	

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		updateViews(scrollY, true);
		if (dalveraListBanner != null) dalveraListBanner.setScrollY(scrollY, firstScroll, dragging);
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if (dalveraListBanner != null) dalveraListBanner.setMotionEventUp();
	}
	
	protected void updateViews(int scrollY, boolean animated) {
		// Negative scroll values, such as those from overscroll, are treated as 0.
		if (scrollY <= 0) {
			scrollY = 0;
		}

		if (!mReady) {
			return;
		}

		
		// The button frame moves up at half the scroll speed; for example, scrollY 100 gives a
		// translation of -50.
		ViewHelper.setTranslationY(frameLayoutButton, -scrollY / 2);
		ViewHelper.setTranslationY(mListBackgroundView, getHeaderTranslationY(scrollY));
		ViewHelper.setTranslationY(mHeader, getHeaderTranslationY(scrollY));

		setAlpha(scrollY);

	}
	
	private DalveraBanner dalveraBanner;
	private DalveraListBanner dalveraListBanner;
	
	/**
	 * alpha = (A - y) / A - 0.1, clamped to [0, 1], where A is alphaStandardHeight. With A = 200:
	 * y = 0 gives 0.9, y = 100 gives 0.4, and y = 180 or more gives 0. The shadow alpha is 255 *
	 * (1 - alpha), so it is 25 at the top and 255 from y = 180. The header background and top stay
	 * transparent until the shadow is fully opaque, then turn opaque dark gray.
	 */
	private void setAlpha(int scrollY) {
		float alpha = (float)(alphaStandardHeight - scrollY) / (float)alphaStandardHeight - 0.1F;
		
		if (alpha > 1) {
			alpha = 1F;
		}
		if (alpha < 0) {
			alpha = 0F;
		}
		
		float shadowAlpha = 255f - 255f * alpha;
		shadowAlpha = Math.min(shadowAlpha, 255f) ;
		
		shadow.setBackgroundColor(Color.argb((int) shadowAlpha, 45, 45, 45));
		
		buttonStart.setAlpha(alpha);
		buttonStop.setAlpha(alpha);
		
		if (shadowAlpha < 255f) {
			mHeaderBackground.setBackgroundColor(Color.argb(0, 45, 45, 45));
			top.setBackgroundColor(Color.argb(0, 45, 45, 45));
		} else {
			mHeaderBackground.setBackgroundColor(Color.argb(255, 45, 45, 45));
			top.setBackgroundColor(Color.argb(255, 45, 45, 45));
		}
		
	}
	
	/**
	 * The header follows the scroll until its top would pass the action bar size minus the
	 * intersection, and then stays pinned there. With flexible space 300, header bar 50, action
	 * bar 56 and intersection 10: scrollY 0 gives 250, the header tracks the scroll up to scrollY
	 * 204 where it reaches 46, and beyond that it stays at 46.
	 */
	protected float getHeaderTranslationY(int scrollY) {
		int headerHeight = mHeaderBar.getHeight();

		float y;
		if (-scrollY + mFlexibleSpaceImageHeight - headerHeight - mActionBarSize + mIntersectionHeight >= 0) {
			y = -scrollY + mFlexibleSpaceImageHeight - headerHeight;
		} else {
			y = mActionBarSize - mIntersectionHeight;
		}
		
		return y;
	}

	protected abstract void onItemSelected(long seq);
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row's tag must hold its seq as a Long for this cast and unboxing to succeed.
			long seq = (Long)v.getTag();
			FillGapBaseActivity_v2.this.onItemSelected(seq);
		}
	};

	protected abstract void onItemLongClick(long seq);
	View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			long seq = (Long)v.getTag();
			FillGapBaseActivity_v2.this.onItemLongClick(seq);

			// Returning false reports the long click to the framework as not consumed.
			return false;
		}
	};
	
	protected abstract void onItemSelectedForLocal(long seq);
	View.OnClickListener itemClickListenerForLocal = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			long seq = (Long)v.getTag();
			onItemSelectedForLocal(seq);
		}
	};
	

	protected abstract int getLayoutResId();
	protected abstract S createScrollable();
	
	/**
	 * onStart hides the button while the banner moves. onStop sets its bottom margin from the
	 * banner's dummy view top and shows it only when showFab is true. Both use buttonFab, which is
	 * assigned only in portrait, where this listener is passed to the banner.
	 */
	DalveraListBanner.OnDalveraListBannerListener onDalveraListBannerListener = new DalveraListBanner.OnDalveraListBannerListener() {
		
		@Override
		public void onStart() {
			buttonFab.hide();
		}
		
		@Override
		public void onStop(int dummyViewTop, boolean showFab) {
			
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)buttonFab.getLayoutParams();
			
			// Before Lollipop the margins are 2 dp at the bottom plus 5 dp on the right; from
			// Lollipop on, only the bottom margin is set, at 15 dp.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				params.bottomMargin = dummyViewTop + JUtil.getDpiToPixel(getApplicationContext(), 2);
				params.rightMargin = JUtil.getDpiToPixel(getApplicationContext(), 5);
			} else {
				params.bottomMargin = dummyViewTop + JUtil.getDpiToPixel(getApplicationContext(), 15);
			}

			if (showFab) {
				buttonFab.show();
			}
		}
	};

}
