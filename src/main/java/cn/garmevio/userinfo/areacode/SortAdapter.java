/*
 * Shows area-code entries as list rows built from ChoooseCountryItem, each with a name, a
 * "+"-prefixed zone code and a letter header that appears only on the first row of a group. A
 * group is the first character of the sort key in English mode, or of the Chinese name otherwise.
 * getView asks getPositionForSection where a group starts, and that scan begins at index 4, so the
 * first four rows are kept apart from the lettered groups. setModels swaps the list and refreshes
 * the rows.
 */
package cn.garmevio.userinfo.areacode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;

import java.util.List;

/**
 *
 * @Description 排序适配器
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> models = null;
	private Context context = null;

	public SortAdapter(Context context, List<SortModel> models) {
		super();
		this.context = context;
		this.models = models;
	}

    public void setModels(List<SortModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
	public int getCount() {
		return this.models.size();
	}

	@Override
	public Object getItem(int position) {
		return this.models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The getters in this adapter read models directly, so the list must not be null when rows
        // are built.
        final SortModel mSortModel = models.get(position);
		ViewHolder viewHolder;
		// The first four entries share one header, so they are treated as section 0
		int section = position > 3 ? getSectionForPosition(position) : 0;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			ChoooseCountryItem view = new ChoooseCountryItem(context);
			viewHolder.divider = view.bottomLine;
			viewHolder.name = view.leftText;
			viewHolder.letter = view.nameText;
			viewHolder.code = view.codeText;
			convertView = view;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		// Example in English mode: if rows 4 and 5 have sort keys starting with "A" and row 6 with
		// "B", the scan for 'A' returns 4, so row 4 shows header "A" and row 5 hides it; row 0
		// always shows a header.
		if (position == getPositionForSection(section) || position == 0) {
			((RelativeLayout) viewHolder.letter.getParent()).setVisibility(View.VISIBLE);

			if(ChangeLanguageHelper.isEnglish()){
				viewHolder.letter.setText(mSortModel.getSortKey());

			}else {
				viewHolder.letter.setText(mSortModel.getChineseName().charAt(0) + "");
			}
			// For the first four rows, this replaces the Chinese initial set just above with the
			// sort key, in either language.
			if (position < 4){
				viewHolder.letter.setText(mSortModel.getSortKey());
			}

            // Header rows hide the divider and other rows show it, so a line only separates rows
            // inside a group.
            viewHolder.divider.setVisibility(View.GONE);

		}else {
			((RelativeLayout) viewHolder.letter.getParent()).setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
		}


        if(ChangeLanguageHelper.isEnglish()){
            viewHolder.name.setText(models.get(position).getEnglishName());
        }else {
            viewHolder.name.setText(models.get(position).getChineseName());
        }

        viewHolder.code.setText("+" + models.get(position).getZoneCode());
		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		if(ChangeLanguageHelper.isEnglish()){
			return models.get(position).getSortKey().charAt(0);

		}else {
			return models.get(position).getChineseName().charAt(0);
		}
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 4; i < getCount(); i++) {

			String sortStr;
			if(ChangeLanguageHelper.isEnglish()){
				sortStr = models.get(i).getSortKey();

			}else {
				sortStr = models.get(i).getChineseName();
			}

			// The upper-cased first character is compared with section as a char code, so 'A'
			// matches section 65.
			if ((sortStr.toUpperCase()).charAt(0) == section) {
				return i;
			}
		}
		// -1 means no row from index 4 on starts with that character.
		return -1;
	}

	/**
	 * Returns the first non-space character upper-cased, or "#" if it is not A–Z: " beijing" gives
	 * "B", "中国" gives "#"; an all-space string throws from substring.
	 */
	private String getSortLetter(String sortStr) {
		String sortString = sortStr.trim().substring(0, 1).toUpperCase();

		if (sortString.matches("[A-Z]")) {
			return sortString;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Holds a row's child views in its tag so a recycled row is filled without looking them up
	 * again.
	 */
	static final class ViewHolder {
		View divider;
		TextView name;
		TextView letter;
		TextView code;
	}

}
