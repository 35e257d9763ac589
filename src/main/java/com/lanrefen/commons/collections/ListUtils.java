/*
 * Copies lists into new or given lists, keeping the elements that pass an ObjectFilter or that
 * fall in an index range.
 */
package com.lanrefen.commons.collections;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ListUtils {

	public static final ObjectFilter<Object> NON_NULL = new ObjectFilter<Object>() {
		@Override
		public boolean accept(Object object) {
			return (object != null);
		}
	};

	public static <T> List<T> filterList(List<T> list, ObjectFilter<T> filter) {
		return filterList(list, filter, new ArrayList<T>());
	}

	/**
	 * Appends passing elements to retList without clearing it first. A null or empty list leaves
	 * retList unchanged, and a null filter copies every element.
	 */
	public static <T> List<T> filterList(List<T> list, ObjectFilter<T> filter, List<T> retList) {
		if (retList == null) {
			return filterList(list, filter);
		}

		if (!CollectionUtils.isEmpty(list)) {
			if (filter != null) {
				for (T object : list) {
					if (filter.accept(object)) {
						retList.add(object);
					}
				}
			} else {
				retList.addAll(list);
			}
		}
		return retList;
	}

	public static <T> List<T> subList(List<T> list, int endIndex) {
		return subList(list, 0, endIndex);
	}

	/**
	 * endIndex is inclusive: for [a,b,c,d], begin 1 and end 2 give [b,c]; an endIndex that is
	 * never reached copies through to the last element.
	 */
	public static <T> List<T> subList(List<T> list, int beginIndex, int endIndex) {
		List<T> retList = new ArrayList<T>();
		if (!CollectionUtils.isEmpty(list)) {
			for (int i = beginIndex; i <= list.size() - 1; i++) {
				retList.add(list.get(i));
				if (i == endIndex) {
					break;
				}
			}
		}
		return retList;
	}

}
