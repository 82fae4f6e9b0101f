/*
 * Shows a grid of emoticon images taken from EmotionUtils. A tap passes the chosen drawable and
 * its text code both to the InteractiveFragment given through setFragment and in a "getImage"
 * broadcast. The click handler calls that fragment directly, so setFragment must run before any
 * tap. The two item lists are rebuilt in onCreateView and are matched by index.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.kidproject.R;

import java.util.ArrayList;

import utils.common.EmotionUtils;

/**
 * 类描述：表情fragment
 * 
 */
public class EmotionFragment extends Fragment {

	/**
	 * Parallel lists: index i holds the same drawable in both. emoj feeds the grid, and emojList
	 * supplies the codes.
	 */
	ArrayList<Integer> emoj = new ArrayList<Integer>();
	ArrayList<Bean_Emotion> emojList = new ArrayList<Bean_Emotion>();
	private LayoutInflater inflater;
	private InteractiveFragment fragment;
	private MyGridViewAdapter mMyAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		initEmoj();
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_emotion, container, false);
		GridView mGridView = (GridView) rootView.findViewById(R.id.gv_emotion);
		mMyAdapter = new MyGridViewAdapter();
		mGridView.setAdapter(mMyAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				// The grid position indexes both lists because they are filled in the same loop.
				fragment.insertEmotion(emoj.get(position), emojList.get(position).code);
				Intent intent = new Intent();
				intent.setAction("getImage");
				intent.putExtra("from", "Emotion");
				intent.putExtra("image", emoj.get(position));
				intent.putExtra("code", emojList.get(position).code);
				getActivity().sendBroadcast(intent);
            }
		});
		return rootView;
	}

	private void initEmoj() {
		String[] charList = EmotionUtils.getInstance().getCharList();
		int[] drawableList = EmotionUtils.getInstance().getDrawableList();
		// Cleared first so that a recreated view does not add duplicate entries.
		emoj.clear();
		emojList.clear();
		// The loop runs over the code array's length, so the drawable array must be at least that
		// long.
		for (int i = 0; i < charList.length; i++) {
			emoj.add(drawableList[i]);
			emojList.add(new Bean_Emotion(drawableList[i], charList[i]));
		}
	}

	@SuppressLint("ViewHolder")
	class MyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return emoj.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call, and convertView is not used.
			View view = inflater.inflate(R.layout.item_emotion, parent, false);
			ImageView icon = (ImageView) view.findViewById(R.id.imageView1);
			icon.setImageResource(emoj.get(position));
			return view;
		}
	}

	public void setFragment(InteractiveFragment fragment) {
		this.fragment = fragment;
	}
	
	class Bean_Emotion{
		int drawable;
		String code;
		public Bean_Emotion(int drawable, String code) {
			this.drawable = drawable;
			this.code = code;
		}
	}

}
