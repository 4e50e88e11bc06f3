/*
 * A SimpleAdapter over contact maps that adds section lookup by letter. Names are reduced to
 * initials by converterToPinYin, and getPositionForSection compares their first letter with the
 * requested section. Only the position lookup is computed; getSections and getSectionForPosition
 * return fixed values.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactAdpater extends SimpleAdapter implements SectionIndexer{
	/**
	 * The same list handed to super; each map's "name" entry is read for the section lookup.
	 */
	List<Map<String, String>> data;

	public ContactAdpater(Context context, int layout,List<Map<String, String>> data, String[] from, int[] to) {
		super(context, data, layout, from, to);
		this.data=data;
	}

	@Override
	public int getPositionForSection(int section) {
		// Counts the entries before the match whose initial is below section, skipping empty
		// names. For initials B, A, C and section 'C', i goes 1, 2 and then 2 is returned. A null
		// name throws inside converterToPinYin, which is caught here, so the result is -1.
		int i=0;
		try {
			for (Map<String, String> map : data) {
				String disPlayName=converterToPinYin(map.get("name"));
				if (disPlayName == null|| disPlayName.trim().equals("")) {
					continue;
				}
				char firstChar = disPlayName.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				} else if (firstChar <= section) {
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	//converter the chinese in String to Pinyin
	public static String converterToPinYin(String chinese) {   
        String pinyinString = "";   
        char[] charArray = chinese.toCharArray();   
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();   

        try {   
            for (int i = 0; i < charArray.length; i++) {   
                // Characters above 128 are looked up as Chinese, and the first letter of their
                // first reading is kept. Other characters are copied, so a two-character Chinese
                // name becomes two letters and ASCII passes through unchanged.
                String[] pinyin = charArray[i] > 128 ? PinyinHelper.toHanyuPinyinStringArray(charArray[i], defaultFormat) : null;
                if (pinyin != null && pinyin.length > 0) {   
                    // 获取汉字拼音并取首字母   
                    pinyinString += pinyin[0].charAt(0);   
                } else {   
                    pinyinString += charArray[i];   
                }   
            }   
            return pinyinString;   
        } catch (BadHanyuPinyinOutputFormatCombination e) {   
            e.printStackTrace();   
        }   
        
        return null;   
    }   

	@Override
	public Object[] getSections() {
		return null;
	}
	

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
