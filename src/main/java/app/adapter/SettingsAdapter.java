/*
 * Builds the rows of a settings list, each with a title, an optional switch and an optional
 * description, chosen by the item's SettingsType. The primary item's switch reads and writes the
 * BGM-enabled preference and starts or stops background music; every other switch maps to the
 * SE-enabled preference. The adapter itself is the switch listener, and it finds each switch's
 * item through the switch's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import app.application.GBApplication;
import app.data.SettingsItem;
import app.define.SettingsType;

import com.jalmetor.gomipoi.R;

import java.util.List;

import lib.adapter.BaseListAdapter;
import lib.adapter.ItemActionListener;

public class SettingsAdapter extends BaseListAdapter<SettingsItem> implements CompoundButton.OnCheckedChangeListener  {

	private boolean ignoreCheckChanges = false;

	public SettingsAdapter(Context context, List<SettingsItem> items, ItemActionListener actionListener) {

		super(context, items, actionListener);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SettingsViewHolder viewHolder ;
		View rowView = convertView;

		if (rowView == null) {
			rowView = getInflater().inflate(R.layout.adapter_settings, null);

			viewHolder = new SettingsViewHolder();

			viewHolder.titleView = (TextView) rowView.findViewById(R.id.textViewName);
			viewHolder.descriptionView = (TextView) rowView.findViewById(R.id.textViewDescript);
			viewHolder.switchView = (Switch)rowView.findViewById(R.id.switchView);
			if (viewHolder.switchView != null) {
				viewHolder.switchView.setOnCheckedChangeListener(this);
			}

			rowView.setTag(viewHolder);

			//Fix check change listener got called on list generation
			SettingsItem item = getItem(position);
			if ((item != null) && (item.isPrimary() == true)) {
				((GBApplication) getContext()).getBgmManager().releasePlay();
			}

		} else {
			viewHolder = (SettingsViewHolder) rowView.getTag();
		}

		SettingsItem item = getItem(position);
		// A null item leaves the recycled row showing whatever it last held.
		if (item == null)
			return rowView;

		if (viewHolder.titleView != null) {
			viewHolder.titleView.setText(item.getTitle());
		}

		if (viewHolder.switchView != null) {
			if (item.getType().equals(SettingsType.WITH_SWITCH) == false) {
				viewHolder.switchView.setVisibility(View.GONE);
				// Clearing the tag makes onCheckedChanged ignore this switch, since a recycled
				// switch may still carry another row's item.
				viewHolder.switchView.setTag(null);
			}
			else {
				viewHolder.switchView.setVisibility(View.VISIBLE);
				// The tag is set before setChecked, so a state change made here reaches
				// onCheckedChanged. That writes the same stored value back and, for the primary
				// item, calls requestPlay or forceStop.
				viewHolder.switchView.setTag(item);
				if(item.isPrimary() == true){
					viewHolder.switchView.setChecked(((GBApplication) getContext()).getPreferenceStore().isBgmEnabled());
				}
				else{
					viewHolder.switchView.setChecked(((GBApplication) getContext()).getPreferenceStore().isSeEnabled());
				}

			}
		}

		if (viewHolder.descriptionView != null) {
			if (item.getType().equals(SettingsType.WITH_DESCRIPT) == false) {
				viewHolder.descriptionView.setVisibility(View.GONE);
				// Returns early for rows without a description; the hidden view keeps its old
				// text.
				return rowView;
			}
			else{
				viewHolder.descriptionView.setVisibility(View.VISIBLE);
			}
			viewHolder.descriptionView.setText(item.getDescription());
		}

		return rowView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Untagged switches are the hidden ones on rows that are not WITH_SWITCH.
		if(buttonView.getTag() == null || !(buttonView.getTag() instanceof SettingsItem))
			return;
		SettingsItem item = (SettingsItem)buttonView.getTag();

		if(item.isPrimary() == true){

			((GBApplication) getContext()).getPreferenceStore().setBgmEnabled(isChecked);
			if(isChecked){
				((GBApplication) getContext()).getBgmManager().requestPlay();
			}
			else{
				((GBApplication) getContext()).getBgmManager().forceStop();
			}

		}
		else{

			((GBApplication) getContext()).getPreferenceStore().setSeEnabled(isChecked);

		}

	}

	private static class SettingsViewHolder {

		public TextView titleView;
		public TextView descriptionView;
		private Switch switchView;

	}

}
