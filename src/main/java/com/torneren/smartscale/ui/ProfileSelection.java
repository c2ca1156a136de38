/*
 * Shows the list of weight-scale profiles, with the general profile built from preferences always
 * first and the custom profiles loaded from the database after it, inside a drag-sort list. A tap
 * either opens a profile for viewing or offers to make it active, and a long press offers to
 * delete it. The Edit and Done buttons switch between a normal mode and an edit mode, where rows
 * can be reordered and removed. Each switch rebuilds the drag controller and sets the adapter
 * flags, and drops are saved as new orders. The owner must call setProfileView, setFlipper and
 * setActivity before any click, because the handlers use those objects without null checks.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.inmemory.ProfileData;
import com.torneren.smartscale.ui.dialog.ConfirmDeletingProfileDialog;
import com.torneren.smartscale.ui.dialog.ManageProfileDialog;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class ProfileSelection extends FrameLayout {
	
	private View view;
	private LinearLayout back;
	private LinearLayout backDynamic;
	private TextView backTitle;
	private TextView backTitleDynamic;
	private TextView titleStatic;
	private TextView titleDynamic;
	private TextView change;
	private ImageView add;
	private TextView done;
	private ViewFlipper mainFlipper;
	private LinearLayout actionBarStatic;
	private RelativeLayout actionBarDynamic;

	private Profile profileView;

	private ProfileScreenAdapter adapter;

	private CustomDragSortController customDragSortController;
	private DragSortListView dragSortListView;

	private DBWorker mDBWorker;

	/**
	 * These start-up values are overwritten in init, so the controller is first built with
	 * CLICK_REMOVE, not FLING_REMOVE.
	 */
	private int dragStartMode = DragSortController.ON_DOWN;
	private boolean removeEnabled = false;
	private int removeMode = DragSortController.FLING_REMOVE;
	private boolean sortEnabled = false;
	private boolean dragEnabled = true;
	/**
	 * True between Edit and Done; nothing in this class reads it.
	 */
	private boolean isDynamicMode = false;

	private View touchView;

	private SmartScalePreferences pref;
	private TextView notice;
	
	private MainMenuActivity activity;

	public ProfileSelection(Context context) {
		super(context);
		init();
	}

	public ProfileSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProfileSelection(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * The listeners are created first because initDragSortListView and the Done button install
	 * them. initDragSortListView must run before updateNotice, since updateNotice reads the
	 * adapter that it creates.
	 */
	public void init() {

		pref = SmartScalePreferences.getInstance(getContext());

		onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View itemView, final int itemPosition, long id) {

				// With only one row, the list holds just the general profile, so there is nothing
				// to activate and the tap opens that profile directly.
				if (adapter.getList().size() == 1) {

					String profileDataUUID = adapter.getList().get(itemPosition).getUuid();
					profileView.setDataAndUpdate(profileDataUUID, false);
					// Child 2 of the flipper is shown after profileView has been loaded with the
					// chosen profile; child 1 is where Back returns.
					mainFlipper.setDisplayedChild(2);

				} else {

					ManageProfileDialog dialog = new ManageProfileDialog();
					dialog.setDelegate(new ManageProfileDialog.ManageProfileDelegate() {

						@Override
						public void onClick(int position, ProfileData profileData) {

							switch (position) {
								case ManageProfileDialog.ACTIVATE:
									// Activate
									pref.setCurrentProfileUUID(profileData.getUuid());
									// Redrawing moves the highlight to the new current profile,
									// because getView compares each row with the stored UUID.
									adapter.notifyDataSetChanged();
									activity.updateScaleData();
									break;
								case ManageProfileDialog.MODIFY:
									// View

									String profileDataUUID = profileData.getUuid();
									profileView.setDataAndUpdate(profileDataUUID, false);
									mainFlipper.setDisplayedChild(2);

									break;
							}
						}
					});

					ProfileData mProfileData = adapter.getList().get(itemPosition);
					dialog.setProfileData(mProfileData);

					// Hide "activate" for the current profile
					boolean isShowActivate = true;
					// The general profile has a null UUID and counts as current when the stored
					// UUID is also null. Custom profiles match by equals, which avoids calling
					// equals on null.
					if (mProfileData.getUuid() == null && pref.getCurrentProfileUUID() == null ||
						mProfileData.getUuid() != null  && mProfileData.getUuid().equals(pref.getCurrentProfileUUID())) {
						isShowActivate = false;
					}
					dialog.setItemsVisibility(isShowActivate);

					dialog.show(activity.getFragmentManager(), "ManageProfileDialog");
				}

			}
		};

		onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {

				final ProfileData mProfileData = adapter.getList().get(itemPosition);
				boolean isShowRemove = true;
				// The general profile and the current profile can't be deleted, so the long press
				// does nothing visible for them.
				if (mProfileData.getUuid() == null || mProfileData.getUuid().equals(pref.getCurrentProfileUUID())) {
					isShowRemove = false;
				}

				if (isShowRemove) {
					ConfirmDeletingProfileDialog dialog = new ConfirmDeletingProfileDialog();
					dialog.setProfileData(mProfileData);
					dialog.setDelegate(new ConfirmDeletingProfileDialog.ConfirmDeletingDialogDelegate() {

						@Override
						public void onDeleate(ProfileData profileData) {
							// The row is dropped from the in-memory list before the database row,
							// then the notice is rechecked because the profile count fell, and the
							// activity is told the list changed.
							adapter.remove(profileData);
							mDBWorker.removeProfile(profileData.getUuid());
							updateNotice();
							activity.updateProfileList();
						}
					});

					dialog.show(activity.getFragmentManager(), "ConfirmDeletingProfileDialog");
				}

				// The press is consumed even when no dialog is shown, so it never also fires as a
				// tap.
				return true;
			}

		};

		dragStartMode = DragSortController.ON_DOWN;
		removeEnabled = false;
		removeMode = DragSortController.CLICK_REMOVE;
		sortEnabled = false;
		dragEnabled = true;

		mDBWorker = new DBWorker(getContext());

		view = LayoutInflater.from(getContext()).inflate(R.layout.profile_selection, this);

		actionBarStatic = (LinearLayout) view.findViewById(R.id.actionBarStatic);
		actionBarDynamic = (RelativeLayout) view.findViewById(R.id.actionBarDynamic);

		// Back title
		backTitle = (TextView) view.findViewById(R.id.backTitle);
		backTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[profiles_screen] Back"));
		backTitleDynamic = (TextView) view.findViewById(R.id.backTitleDynamic);
		backTitleDynamic.setText(Localizer.getInstance(getContext()).getLocalizedString("[profiles_screen] Back"));

		// Title
		titleStatic = (TextView) view.findViewById(R.id.title);
		titleStatic.setText(Localizer.getInstance(getContext()).getLocalizedString("[profiles_screen] Profiles"));
		titleDynamic = (TextView) view.findViewById(R.id.titleDynamic);
		titleDynamic.setText(Localizer.getInstance(getContext()).getLocalizedString("[profiles_screen] Profiles"));

		// Back
		back = (LinearLayout) view.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				mainFlipper.setDisplayedChild(1);
			}
		});

		backDynamic = (LinearLayout) view.findViewById(R.id.backDynamic);
		backDynamic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				mainFlipper.setDisplayedChild(1);
			}
		});

		// Change
		change = (TextView) view.findViewById(R.id.change);
		change.setText(Localizer.getInstance(getContext()).getLocalizedString("[profiles_screen] Edit"));
		change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				// Edit mode hides the static bar and turns on removing and sorting. Null listeners
				// are passed so a tap or long press on a row does nothing while editing.
				isDynamicMode = true;
				actionBarStatic.setVisibility(View.GONE);
				actionBarDynamic.setVisibility(View.VISIBLE);

				removeEnabled = true;
				sortEnabled = true;
				removeMode = DragSortController.CLICK_REMOVE;

				updateDragSortListViewMode(null, null);
			}
		});

		// Add
		add = (ImageView) view.findViewById(R.id.add);
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				profileView.setDataAndUpdate(null, true);
				mainFlipper.setDisplayedChild(2);
			}
		});

		// Done
		done = (TextView) view.findViewById(R.id.done);
		done.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Done"));
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				// Leaving edit mode restores the tap and long-press handlers that the edit mode
				// removed.
				isDynamicMode = false;
				actionBarStatic.setVisibility(View.VISIBLE);
				actionBarDynamic.setVisibility(View.GONE);

				removeEnabled = false;
				sortEnabled = false;
				removeMode = DragSortController.CLICK_REMOVE;

				updateDragSortListViewMode(onItemClickListener, onItemLongClickListener);
			}
		});

		dragSortListView = (DragSortListView) view.findViewById(R.id.dragSortListView);

		dragSortListView.setOnItemClickListener(onItemClickListener);
		dragSortListView.setOnItemLongClickListener(onItemLongClickListener);

		initDragSortListView();
		
		notice = (TextView) view.findViewById(R.id.notice);
		notice.setText(Localizer.getInstance(getContext()).getLocalizedString(
			"[profiles_screen] Notice: Only general profile measurements will be uploaded to Google Fit"));

		updateNotice();
	}

	public void updateNotice() {

		// The notice is shown only when there is at least one custom profile and uploads to Google
		// Fit are turned on.
		if (adapter.getList().size() > 1 && pref.isGoogleFitSendEnabled()) {
			notice.setVisibility(View.VISIBLE);
		} else {
			notice.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter is created here with the flags current at this point, which are sort and remove
	 * off during init.
	 */
	public void initDragSortListView() {
		customDragSortController = buildController(dragSortListView);
		dragSortListView.setFloatViewManager(customDragSortController);
		dragSortListView.setOnTouchListener(customDragSortController);
		dragSortListView.setDragEnabled(dragEnabled);
		dragSortListView.setDropListener(onDrop);
		dragSortListView.setRemoveListener(onRemove);
		// Setup the adapter
		setAdapter();
	}

	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;

	/**
	 * The controller copies the remove, sort and mode flags only when it is built, so each mode
	 * switch builds a new one. The adapter flags and redraw then choose the row layouts to match.
	 */
	private void updateDragSortListViewMode(AdapterView.OnItemClickListener onItemClickListener, AdapterView.OnItemLongClickListener onItemLongClickListener) {
		customDragSortController = buildController(dragSortListView);
		dragSortListView.setFloatViewManager(customDragSortController);
		dragSortListView.setOnTouchListener(customDragSortController);
		dragSortListView.setDragEnabled(dragEnabled);
		dragSortListView.setDropListener(onDrop);
		dragSortListView.setRemoveListener(onRemove);
		adapter.setRemoveEnabled(removeEnabled);
		adapter.setSortEnabled(sortEnabled);
		adapter.notifyDataSetChanged();

		dragSortListView.setOnItemClickListener(onItemClickListener);
		dragSortListView.setOnItemLongClickListener(onItemLongClickListener);
	}

	/**
	 * Reloads the general profile from preferences and the custom profiles from the database, then
	 * redraws, so outside edits appear in the list.
	 */
	public void notifyDragSortListViewDataSetChanged() {
		adapter.updateAndNotify();
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Moves the record and then renumbers every row from index 1, skipping the general
			// profile at 0, and saves each one. For example, a list G, A, B, C with C dropped from
			// 3 to 1 becomes G, C, A, B, with orders C=1, A=2, B=3.
			if (from != to) {
				ProfileData record = adapter.getList().get(from);
				adapter.remove(record);
				adapter.insert(record, to);
				for (int i = 1; i < adapter.getList().size(); i++) {
					ProfileData profileData = adapter.getList().get(i);
					profileData.setOrder(i);
					mDBWorker.saveProfile(profileData);
				}
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// A click on a row's remove handle takes the long-press path, so a confirmed custom
			// profile is deleted with its measurements; the redraw brings back a row that stays.
			onItemLongClickListener.onItemLongClick(dragSortListView, null, which, which);
			// Forces a redraw, because the library has already taken the row out of view and the
			// adapter list is only changed if the delete is confirmed.
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Keeps a dragged row below row 0, the general profile, so a custom profile can't be dropped
	 * in front of it.
	 */
	public class CustomDragSortController extends DragSortController {

		private int mPos;
		/**
		 * Records the float view height on the first drag move; the clamping below uses the live
		 * height instead.
		 */
		private int origHeight = -1;

		private DragSortListView mDslv;
		/**
		 * Row 0 acts as the section divider that dragged rows must not cross.
		 */
		private int mDivPos = 0;

		public CustomDragSortController(DragSortListView dslv) {
			super(dslv);

			mDslv = dslv;
		}

		@Override
		public View onCreateFloatView(int position) {
			// Remembers which row is being dragged, so onDragFloatView knows which side of the
			// divider it belongs on.
			mPos = position;

			// Build the float view from the adapter with a transparent background
			View v = adapter.getView(position, null, mDslv);
			v.setBackgroundColor(Color.argb(0, 255, 255, 255));
			return v;
		}

		@Override
		public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
			// Move the float view to prevent it from overlapping any divider
			int first = mDslv.getFirstVisiblePosition();
			int lvDivHeight = mDslv.getDividerHeight();

			if (origHeight == -1) {
				origHeight = floatView.getHeight();
			}

			// Converts the adapter position to a child index. When row 0 is scrolled off screen,
			// the index is negative, getChildAt returns null and no clamping happens.
			View div = mDslv.getChildAt(mDivPos - first);

			if (div != null) {
				if (mPos > mDivPos) {
					// don't allow floating View to go above
					// section divider
					final int limit = div.getBottom() + lvDivHeight;
					if (floatPoint.y < limit) {
						floatPoint.y = limit;
					}
				} else {
					// don't allow floating View to go below
					// section divider
					final int limit = div.getTop() - lvDivHeight - floatView.getHeight();
					if (floatPoint.y > limit) {
						floatPoint.y = limit;
					}
				}
			}

		}

		@Override
		public void onDestroyFloatView(View floatView) {
		}

	}

	/**
	 * Builds a controller that uses the current field values, so those fields must be set before
	 * this is called.
	 */
	private CustomDragSortController buildController(
		DragSortListView dslv) {

		CustomDragSortController controller = new CustomDragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	private void setAdapter() {
		adapter = new ProfileScreenAdapter(getContext(), removeEnabled, sortEnabled);
		dragSortListView.setAdapter(adapter);
	}


	/**
	 * Keeps its own preferences and DBWorker references. Its removeEnabled and sortEnabled flags
	 * are separate copies, kept in step only by updateDragSortListViewMode.
	 */
	public class ProfileScreenAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private boolean removeEnabled;
		private boolean sortEnabled;

		private ArrayList<ProfileData> listProfile;

		private SmartScalePreferences pref;

		private DBWorker mDBWorker;

		public ProfileScreenAdapter(Context context, boolean removeEnabled, boolean sortEnabled) {

			super();

			inflater = LayoutInflater.from(context);
			this.context = context;

			this.removeEnabled = removeEnabled;
			this.sortEnabled = sortEnabled;

			pref = SmartScalePreferences.getInstance(context);

			mDBWorker = new DBWorker(context);

			// Create list
			createList();
		}

		/**
		 * Replaces the list with a new one each time, so earlier references returned by getList no
		 * longer track the adapter.
		 */
		public ArrayList<ProfileData> createList() {

			listProfile = new ArrayList<ProfileData>();

			// Default profile
			ProfileData defaultData = new ProfileData();
			// A null UUID marks the general profile; the rest of the class relies on this to tell
			// it apart from stored profiles.
			defaultData.setUuid(null);
			defaultData.setBirthday(pref.getBithday(null));
			defaultData.setHeightM(pref.getHeight(null));
			defaultData.setIsAthletic(pref.isAthletic(null));
			defaultData.setIsMale(pref.isMale(null));
			defaultData.setTitle(pref.getTitle(null));
			listProfile.add(defaultData);

			// Profiles
			listProfile.addAll(mDBWorker.getAllCustomProfiles());
			return listProfile;
		}

		public ArrayList<ProfileData> getList() {
			return listProfile;
		}

		public void setRemoveEnabled(boolean removeEnabled) {
			this.removeEnabled = removeEnabled;
		}

		public void setSortEnabled(boolean sortEnabled) {
			this.sortEnabled = sortEnabled;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ProfileData profileData = listProfile.get(position);

			View view;
			if (removeEnabled && sortEnabled) {

				if (profileData.getUuid() != null) {
					view = inflater.inflate(R.layout.profile_selection_dynamic, null);
				} else {
					view = inflater.inflate(R.layout.profile_selection_static, null);
				}

			} else {

				view = inflater.inflate(R.layout.profile_selection_static, null);
			}

			// Set profile title
			if (profileData.getTitle() != null && profileData.getTitle().length() > 0) {

				// A titled general profile gets the localized general label in parentheses after
				// its title. An untitled one shows only that label, while an untitled custom
				// profile shows an empty title.
				if (profileData.getUuid() != null) {
					((TextView) view.findViewById(R.id.title)).setText(profileData.getTitle());
				} else {
					((TextView) view.findViewById(R.id.title)).setText(profileData.getTitle() + " (" +
						Localizer.getInstance(context).getLocalizedString("[main_profile_title] General profile") + ")");
				}

			} else {
				if (profileData.getUuid() != null) {
					((TextView) view.findViewById(R.id.title)).setText("");
				} else {
					((TextView) view.findViewById(R.id.title))
						.setText(Localizer.getInstance(context).getLocalizedString("[main_profile_title] General profile"));
				}

			}

			// Set active profile
			if (removeEnabled && sortEnabled) {
				// In edit mode no row is highlighted, because the alpha is zero.
				view.setBackgroundColor(Color.argb(0, 0, 160, 198));
			} else {

				if (profileData.getUuid() == null && pref.getCurrentProfileUUID() == null ||
					profileData.getUuid() != null && profileData.getUuid().equals(pref.getCurrentProfileUUID())) {
					// Full alpha marks the current profile, using the same null-UUID rule as the
					// activate check.
					view.setBackgroundColor(Color.argb(255, 0, 160, 198));
				} else {
					view.setBackgroundColor(Color.argb(0, 0, 160, 198));
				}
			}

			return view;
		}

		@Override
		public int getCount() {
			return listProfile.size();
		}

		@Override
		public ProfileData getItem(int position) {
			return listProfile.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions are used as ids, so an id changes when a row is moved.
			return position;
		}

		/**
		 * ArrayList.remove(Object) removes the first element that is equal to the argument, and
		 * this also redraws the list.
		 */
		public void remove(ProfileData profileData) {
			listProfile.remove(profileData);
			notifyDataSetChanged();
		}

		public void insert(ProfileData profileData, int position){
			listProfile.add(position, profileData);
			notifyDataSetChanged();
		}

		public void updateAndNotify() {
			// Create list
			createList();

			notifyDataSetChanged();
		}
	}


    public Profile getProfileView() {
        return profileView;
    }

    public void setProfileView(Profile profileView) {
        this.profileView = profileView;
    }

	public void setFlipper(ViewFlipper mainFlipper) {
		this.mainFlipper = mainFlipper;
	}

	public void setActivity(MainMenuActivity mActivity) {
		activity = mActivity;
	}
}
