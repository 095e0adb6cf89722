/*
 * Parses a JSON description of filled or stroked shapes and draws it on a Canvas with Android Path
 * and Paint objects. The top level is an array of subpaths. Each subpath is an array of command
 * objects read in order: opacity, fill and stroke set the paint, and line and bezier extend the
 * path. Each subpath becomes one Path with its own Paint in a cache, and once the cache holds
 * anything, later calls redraw it and ignore the text passed in. The last point and the opacity
 * live in fields and are reset at the start of each subpath.
 */
package com.example.testanimation.DegiraView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.lanretix.dezilla.common.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawPathUtil {
	private static class PathInfo {
		public Path path;
		public Paint paint;
		
		public PathInfo(Path p1, Paint p2) { path = p1; paint = p2; }
	}
	
	/**
	 * Multiplies every coordinate; nothing in this class changes it from 1.0.
	 */
	private float scale = 1.0f;
	/**
	 * End of the previous segment, in unscaled units; a segment starting exactly there continues
	 * the contour without a moveTo.
	 */
	private Point lastPoint = null;
	private ArrayList pathInfos = new ArrayList();
	/**
	 * A percentage that sets the alpha of later fill or stroke commands in the same subpath, so it
	 * must come before them.
	 */
	private int opacity = 100;
	
    private void applyCommand(JSONObject command, Path path, Paint paint) {
        if (command == null || path == null || paint == null) return;

        JSONObject jsonObject = command;
        // Every key of the object is handled, so a single object may carry several commands.
        Iterator<?> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
        	String key = (String)iterator.next();
        	Object obj = getObjectValue(jsonObject, key);

        	if (key.equals("opacity")) {
        		if (obj instanceof Integer) opacity = (int)obj;
        		continue;
        	}
        	
        	if (key.equals("line")) {
        		if (obj instanceof JSONArray) {
        			ArrayList list = toIntList((JSONArray)obj);
        			// Items that are not Integers are dropped by toIntList, so a line with a 1.5
        			// in it has three values and is skipped.
        			if (list == null || list.size() != 4) continue;
        			// A new contour starts only when the segment does not begin at the previous
        			// end; after line [0,0,0,14], line [0,14,0,14] continues without a moveTo.
        			if (lastPoint == null || lastPoint.x != (int)list.get(0) || lastPoint.y != (int)list.get(1)) 
        				path.moveTo((float)((int)list.get(0)) * scale, (float)((int)list.get(1)) * scale);
        			path.lineTo((float)((int)list.get(2)) * scale, (float)((int)list.get(3)) * scale);
        			lastPoint = new Point((int)list.get(2), (int)list.get(3));
        		}
        		continue;
        	}
        	
        	if (key.equals("bezier")) {
        		if (obj instanceof JSONArray) {
        			ArrayList list = toIntList((JSONArray)obj);
        			// Eight values: start x and y, two control points, and end x and y. The start
        			// is used only when a moveTo is needed.
        			if (list == null || list.size() != 8) continue;
        			if (lastPoint == null || lastPoint.x != (int)list.get(0) || lastPoint.y != (int)list.get(1)) 
        				path.moveTo((float)((int)list.get(0)) * scale, (float)((int)list.get(1)) * scale);
        			path.cubicTo((float)((int)list.get(2)) * scale, (float)((int)list.get(3)) * scale,
        					(float)((int)list.get(4)) * scale, (float)((int)list.get(5)) * scale, 
        					(float)((int)list.get(6)) * scale, (float)((int)list.get(7)) * scale);
        			lastPoint = new Point((int)list.get(6), (int)list.get(7));
        		}
        		continue;
        	}

        	if (key.equals("fill")) {
        		if (obj instanceof JSONArray) {
        			ArrayList list = toIntList((JSONArray)obj);
        			if (list == null || list.size() != 3) continue;
        			// Alpha from the percentage: opacity 50 gives 50*255/100 = 127 by integer
        			// division.
        			paint.setColor(Color.argb(opacity * 255 / 100, (int)list.get(0), (int)list.get(1), (int)list.get(2)));
        			paint.setStyle(Paint.Style.FILL_AND_STROKE);
        		}
        		continue;
        	}
        	
        	if (key.equals("stroke")) {
        		if (obj instanceof JSONArray) {
        			ArrayList list = toIntList((JSONArray)obj);
        			if (list == null || list.size() != 4) continue;
        			paint.setColor(Color.argb(opacity * 255 / 100, (int)list.get(0), (int)list.get(1), (int)list.get(2)));
        			// The fourth value is the stroke width, and it is not multiplied by scale.
        			paint.setStrokeWidth((int)list.get(3));
        			paint.setStyle(Paint.Style.STROKE);
        		}
        		continue;
        	}
        }
    }
	
	private ArrayList toIntList(JSONArray array) {
		// Returns null only for null input; otherwise it returns the Integer items, possibly fewer
		// than the array holds or none.
		if (array == null) return null;
		ArrayList res = new ArrayList();
		try {
			for (int i = 0; i < array.length(); i++) {
				Object p = array.get(i);
				if (p instanceof Integer) res.add(p);
			}
		} catch (JSONException e) {
			LogUtil.error("DrawPathUtil", e.toString());
		}
		return res;
	}
	
	private Object getArrayItem(JSONArray array, Integer index) {
		Object o = null;
		try {
			o = array.get(index);
		} catch (JSONException e) {
			LogUtil.error("DrawPathUtil", e.toString());
		}
		return o;
	}
	
	/**
	 * Returns null after logging when the key cannot be read.
	 */
	private Object getObjectValue(JSONObject object, String key) {
		Object o = null;
		try {
			o = object.get(key);
		} catch (JSONException e) {
			LogUtil.error("DrawPathUtil", e.toString());
		}
		return o;
	}
	
	public DrawPathUtil() {
	}
	
	private void drawSubPath(JSONArray array, Canvas canvas) {
		if (array == null || canvas == null) return;

		Paint paint = new Paint();
		Path path = new Path();
		// Reset for each subpath so that its first segment always begins with a moveTo and its
		// opacity starts at full.
		lastPoint = null;
		opacity = 100;
		for (int i = 0; i < array.length(); i++) {
			Object o = getArrayItem(array, i);
			if (o instanceof JSONObject) {
				applyCommand((JSONObject)o, path, paint);
			}
		}
		// Cached so that later drawPathData calls redraw without parsing.
		pathInfos.add(new PathInfo(path, paint));
		canvas.drawPath(path, paint);
	}
	
	public void drawPathData(String pathData, Canvas canvas) {
		if (pathData == null || pathData.length() == 0 || canvas == null) return;

		try {
			// paths parsed once are cached and redrawn directly
			if (pathInfos.size() > 0) {
				Iterator itr = pathInfos.iterator();
				while (itr.hasNext()) {
					PathInfo info = (PathInfo)itr.next();
					canvas.drawPath(info.path, info.paint);
				}
			} else {
				// The first call both parses and draws, since each subpath is drawn as soon as it
				// is built.
				JSONArray array = new JSONArray(pathData);
				for (int i = 0; i < array.length(); i++) {
					Object o = getArrayItem(array, i);
					if (o instanceof JSONArray) {
						drawSubPath((JSONArray)o, canvas);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as malformed JSON, is logged and ends this draw. Subpaths cached
			// before it stay, so later calls redraw only those.
			LogUtil.error("DrawPathUtil", e.toString());
		}
		
	}
}
