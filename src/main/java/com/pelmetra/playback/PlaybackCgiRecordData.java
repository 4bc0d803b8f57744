/*
 * Process-wide static cache of which recordings exist, plus the selected channel set. Month data
 * maps a month key to per-channel arrays of recording days, and day data maps a date key to
 * per-channel hex strings. Reads union the days or OR the hex digits across the requested
 * channels. The two setters are synchronized on the class and create their maps lazily, while the
 * getters and clear methods take no lock.
 */
package com.pelmetra.playback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PlaybackCgiRecordData {
	public static int VIDEO_CHANNEL_NUM = 36;
	/**
	 * SimpleDateFormat is not thread-safe, so every format call on these shared instances holds a
	 * lock on the formatter itself.
	 */
	public static final SimpleDateFormat sMonthFormat = new SimpleDateFormat("yyyy-MM");
	public static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Keyed by the "yyyy-MM" month key, then by channel number; stays null until the first store
	 * and again after a clear.
	 */
	public static HashMap<String, HashMap<Integer, int[]>> recordMonthDataAllChannel;
	/**
	 * Keyed by the "yyyy/MM/dd" day key, then by channel number, holding the hex string for that
	 * day.
	 */
	public static HashMap<String, HashMap<Integer, String>> recordDateDataAllChannel;
	
	/**
	 * Sixteen slots of selected 1-based channel numbers, where 0 marks an unused slot.
	 */
	public static int[] VideoMultiChannels = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};//default : 0
	public static long CurrentPlayTime=0L;


	/**
	 * Returns the first slot holding ch, or -1; for {3,5,0,...}, ch 5 gives 1, and ch 0 gives 2,
	 * the first free slot.
	 */
	public static int getChannelIndex(int ch){
		int itemIndex = -1;
		for(int i=0;i<VideoMultiChannels.length;i++){
			if (ch == VideoMultiChannels[i])
				return i;
		}
		return itemIndex;
	}
	
	/**
	 * Each selected channel ch sets selected[ch-1], skipping 0 and channels above channelCount, so
	 * {2,4,0,...} with 4 gives false, true, false, true.
	 */
	public static boolean[] getMulitChannelSelected(int channelCount){
		boolean[] selected = new boolean[channelCount];
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		
		for(int ch : VideoMultiChannels){	
			// channel numbers are 1-based
			if(ch>0&&ch<=selected.length)
			   selected[ch - 1] = true;
		}
		
		return selected;
	}

	/**
	 * Null or empty data is dropped; otherwise the string replaces any earlier one for that day
	 * and channel, with no merging at store time.
	 */
	public static synchronized void setRecordDateDataByChannel(int channel, int year, int month, int day, String recordDateData){
		if (recordDateData != null && !recordDateData.isEmpty()){
			if(recordDateDataAllChannel==null)
				recordDateDataAllChannel = new HashMap<String, HashMap<Integer, String>>();
			
			String dateKey = getRecordDateKey(year, month, day);
			HashMap<Integer, String> recordDataByChannel = recordDateDataAllChannel.get(dateKey);
            if(recordDataByChannel==null)
                recordDataByChannel = new HashMap<Integer, String>();
			
			recordDataByChannel.put(channel, recordDateData);
			recordDateDataAllChannel.put(dateKey, recordDataByChannel);
		}
	}

	/**
	 * Returns null when nothing is cached, no channels are given or the day was never stored;
	 * channels of zero or less are skipped.
	 */
	public static String getRecordDateDataByChannel(int[] channels, int year, int month, int day){
		String recordDateData = null;
		if(recordDateDataAllChannel==null)return null;
		
		if(channels != null && channels.length > 0){		
			String dateKey = getRecordDateKey(year, month, day);
			HashMap<Integer, String> recordDataByChannel = recordDateDataAllChannel.get(dateKey);
            if(recordDataByChannel==null) return null;
			
			for(int i = 0; i < channels.length; i++){
				int channel = channels[i];
				if(channel>0){
					// The first channel with data becomes the base, and later channels are ORed
					// into it; a merge that comes back empty keeps the value so far.
					if(recordDateData==null)
						recordDateData = recordDataByChannel.get(channel);
					else{
						String newData = mergeRecordDateData(recordDateData, recordDataByChannel.get(channel));
						if(newData!=null&&!newData.isEmpty())
						   recordDateData = newData;
					}
				}
			}
		}
		return recordDateData;
	}
	
	public static String getRecordDateKey(int year, int month, int day){
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, so the 1-based month is shifted down by one.
		c.set(year, month-1, day);
		synchronized (sDateFormat) {
			return sDateFormat.format(c.getTime());
		}
	}

	public static String getRecordMonthKey(int year, int month){
		Calendar c = Calendar.getInstance();
		c.set(year, month-1, 1);
		synchronized (sMonthFormat) {
			return sMonthFormat.format(c.getTime());
		}
	}

    /**
     * Null is dropped but an empty array is stored, so a month with no recording days differs from
     * one never loaded.
     */
    public static synchronized void setRecordMonthDataByChannel(int channel, int year, int month, int[] recordData){	
		if (recordData != null){
			if(recordMonthDataAllChannel==null)
				recordMonthDataAllChannel = new HashMap<String, HashMap<Integer, int[]>>();
			
			String monthKey = getRecordMonthKey(year, month);
			HashMap<Integer, int[]> recordDataByChannel = recordMonthDataAllChannel.get(monthKey);
            if(recordDataByChannel==null)
            	recordDataByChannel = new HashMap<Integer, int[]>();
			
			recordDataByChannel.put(channel, recordData);
			recordMonthDataAllChannel.put(monthKey, recordDataByChannel);
		}
	}

	/**
	 * Returns null when nothing is cached, no channels are given or the month was never stored;
	 * otherwise the union of the days of each positive channel, where channels with no entry add
	 * nothing.
	 */
	public static int[] getRecordMonthDataByChannels(int[] channels, int year, int month){
		int[] recordData = new int[0];
		if(recordMonthDataAllChannel==null)return null;		
		if(channels != null && channels.length > 0){		
			String monthKey = getRecordMonthKey(year, month);
			HashMap<Integer, int[]> recordDataByChannel = recordMonthDataAllChannel.get(monthKey);
            if(recordDataByChannel==null) return null;		
			for(int i = 0; i < channels.length; i++){
				int channel = channels[i];
				if(channel>0){
					recordData = mergeArray(recordData, recordDataByChannel.get(channel));
				}
			}
			return recordData;
		}
		return null;
	}
	
    /**
     * Empties each inner map and then drops the outer map, so the next store starts a fresh one.
     */
    public static void clearRecordDateDataAllChannel(){
    	if(recordDateDataAllChannel!=null){
			for (Iterator<Map.Entry<String, HashMap<Integer, String>>> it = recordDateDataAllChannel.entrySet().iterator(); it.hasNext();){
			   Map.Entry<String, HashMap<Integer, String>> entry = it.next();
			   HashMap<Integer, String> recordDataByDate = entry.getValue();
				if(recordDataByDate!=null){
					for (Iterator<Map.Entry<Integer, String>> itd = recordDataByDate.entrySet().iterator(); itd.hasNext();){
				        Map.Entry<Integer, String> dataByChannel = itd.next();
				        dataByChannel.getValue();
				        dataByChannel.setValue(null);
					}
					recordDataByDate.clear();	
				}			   
			}
			recordDateDataAllChannel.clear();
			recordDateDataAllChannel = null;
    	}
	}
	
    /**
     * Joins the positive slots in slot order with commas, so {3,0,7,...} gives "3,7"; null when no
     * slot is set.
     */
    public static String getSubChannel(){
		String subChannel =null;
		if(VideoMultiChannels != null ){
			int ch = 0;
			for(int i = 0; i < VideoMultiChannels.length; i++){
				ch = VideoMultiChannels[i];
				if(ch>0){
				    if(subChannel==null)
					   subChannel = ""+ch;
				    else
					   subChannel += ","+ch;
				}
			}	
		}
		return subChannel;
	}

	public static int getSubChannelNumbers(){
		int subChannelNumbers = 0;
		if(VideoMultiChannels != null ){
			for(int i = 0; i < VideoMultiChannels.length; i++){
				if(VideoMultiChannels[i]>0){
					subChannelNumbers += 1;
				}
			}	
		}
		return subChannelNumbers;
	}

	
    public static void clearRecordMonthDataAllChannel(){
    	if(recordMonthDataAllChannel!=null){
			for (Iterator<Map.Entry<String, HashMap<Integer, int[]>>> it = recordMonthDataAllChannel.entrySet().iterator(); it.hasNext();){
			   Map.Entry<String, HashMap<Integer, int[]>> entry = it.next();
			   HashMap<Integer, int[]> recordDataByMonth = entry.getValue();
				if(recordDataByMonth!=null){
					for (Iterator<Map.Entry<Integer, int[]>> itd = recordDataByMonth.entrySet().iterator(); itd.hasNext();){
				        Map.Entry<Integer, int[]> dataByChannel = itd.next();
				        dataByChannel.setValue(null);
					}
					recordDataByMonth.clear();	
				}			   
			}
			recordMonthDataAllChannel.clear();
			recordMonthDataAllChannel = null;
    	}
	}
	
	/**
	 * ORs the two strings one hex digit at a time, copying each ';' from OldStr, so "a;3" and
	 * "5;8" give "f;b"; on an exception the digits built so far are returned.
	 */
	private static String mergeRecordDateData(String OldStr, String NewStr) {
		String dataResult="";
		try {
			for (int i = 0; i < OldStr.length(); i++) {
				String oldHour = OldStr.substring(i, i + 1);
				if(oldHour.equals(";")) dataResult+=";";
				else{
					String newHour = NewStr.substring(i, i + 1);
					Integer oldInt=Integer.decode("0x" + oldHour);
					Integer newInt=Integer.decode("0x" +newHour);
					Integer sumInt =oldInt | newInt;		
					String dataResultArray=Integer.toHexString(sumInt);
					dataResult += dataResultArray;
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataResult;
	}
	
	/**
	 * A null side returns a copy of the other; otherwise both are joined and deduplicated, so
	 * {1,5} and {5,9} give 1, 5 and 9, in HashSet order, which is not guaranteed sorted.
	 */
	private static int[] mergeArray(int[] array1, int[] array2) {
		if (array1 == null)
			return clone(array2);
		if (array2 == null)
			return clone(array1);
		int[] combined = new int[array1.length + array2.length];
		System.arraycopy(array1, 0, combined, 0, array1.length);
		System.arraycopy(array2, 0, combined, array1.length, array2.length);
		return removeDuplicates(combined);
	}
	
	private static int[] clone(final int[] array) {
		if (array == null)
			return null;
		return (int[]) array.clone();
	}
	
	private static int[] removeDuplicates(final int[] array){
		Set<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < array.length; i++) set.add(array[i]);
		int[] arrayTarget = new int[set.size()];
		int j=0;
		for (Iterator<Integer> iteratorSet = set.iterator(); iteratorSet.hasNext();) {
			arrayTarget[j++]  = iteratorSet.next();
		}
		return arrayTarget;
	}
}
