package com.allelor.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FarsiUtil {
	public static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";
	private static final String FIRST_DATE_FORMATTED = "1900-01-01";

	static class YMD_Shamsi
	{
		public int Sh_Y;
		public int Sh_M;
		public int Sh_D;

		public YMD_Shamsi(){
		}
		public YMD_Shamsi(int Sh_Y, int Sh_M, int Sh_D) {
			this.Sh_Y = Sh_Y;
			this.Sh_M = Sh_M;
			this.Sh_D = Sh_D;
		}

	};

	public static YMD_Shamsi ymd_miladi2ymd_shamsi(int year, int month, int day) {
	 	SimpleDateFormat sdf = new SimpleDateFormat(FarsiUtil.SIMPLE_DATE_FORMAT);
	 	String dateStr = "" + year + "-" + month + "-" + day;
	 	try {
	 		Date aDate = sdf.parse(dateStr);
	 		return date2YMD_Shamsi(aDate);
	 	} catch (ParseException ex) {
	 		return new YMD_Shamsi(1, 1, 1);
	 	}
	}
	 
	public static YMD_Shamsi date2YMD_Shamsi(Date a_date)
	{
		YMD_Shamsi ymd_shamsi = new YMD_Shamsi();
		SimpleDateFormat sdf = new SimpleDateFormat(FarsiUtil.SIMPLE_DATE_FORMAT);
		long mili = 0;
        try {
        	mili = a_date.getTime()+3600000-sdf.parse(FarsiUtil.FIRST_DATE_FORMATTED).getTime();
		} catch (ParseException ex) {
		}
        mili /= 86400000;
        int MiDate = (int)mili; 

        int Res = MiDate;
       
        if(Res > 78)
        {
            Res -= 78;
            ymd_shamsi.Sh_Y = 1279;

            for(;;)
            {
                int Leap;
                int TmpY = (ymd_shamsi.Sh_Y+11)%33;

                if(TmpY != 32 && TmpY%4 == 0)
                    Leap = 1;
                else
                    Leap = 0;

                if(Res <= 365+Leap)break;

                Res -= (365+Leap);
                ymd_shamsi.Sh_Y++;
            }

            if(Res <= 186)
            {
                ymd_shamsi.Sh_M = (Res-1)/31 + 1;
                ymd_shamsi.Sh_D = ((Res-1)%31) + 1;
            }
            else
            {
                ymd_shamsi.Sh_M = (Res-1-186)/30 + 7;
                ymd_shamsi.Sh_D = ((Res-1-186)%30) + 1;
            }
        }
        else
        {
            ymd_shamsi.Sh_Y = 1278;

            ymd_shamsi.Sh_M = (Res+10)/30+10;
            ymd_shamsi.Sh_D = (((Res+10)%30) + 1);
        }
        return ymd_shamsi;
    }
	 
    public static String date2Shamsi(Date a_date)
	{
		YMD_Shamsi ymd_shamsi = date2YMD_Shamsi(a_date);
		String Output = "" + ymd_shamsi.Sh_Y + "/";
		if (ymd_shamsi.Sh_M < 10) {
			Output += "0" + ymd_shamsi.Sh_M;
		} else {
			Output += "" + ymd_shamsi.Sh_M;
		}
		if (ymd_shamsi.Sh_D < 10) {
			Output += "/0" + ymd_shamsi.Sh_D;
		} else {
			Output += "/" + ymd_shamsi.Sh_D;
		}
		return Output;
	}
	
	public static Date ymd_shamsi2Date(YMD_Shamsi ymd_shamsi) {
		if (ymd_shamsi.Sh_Y < 100) ymd_shamsi.Sh_Y +=1300;
		int D_of_Y;

		if (ymd_shamsi.Sh_M >= 7) {
			D_of_Y = 31 * 6 + (ymd_shamsi.Sh_M - 7) * 30 + ymd_shamsi.Sh_D;
		} else {
			D_of_Y = (ymd_shamsi.Sh_M - 1) * 31 + ymd_shamsi.Sh_D;
		}

		long Res;
		if (ymd_shamsi.Sh_Y == 1278) {
			Res = 79 - 365; // 1278/01/01, a common year before 1279/01/01
		} else {
			Res = 79;
		}
		int Leap;

		for (int I = 1279; I < ymd_shamsi.Sh_Y; I++) {
			long TmpY = (I + 11) % 33;

			if (TmpY != 32 && TmpY % 4 == 0)
				Leap = 1;
			else
				Leap = 0;

			if (Leap == 1) {
				Res += 366;
			} else {
				Res += 365;
			}
		}

		Res = Res + D_of_Y - 1;
		Res *= 86400000;
		SimpleDateFormat sdf = new SimpleDateFormat(FarsiUtil.SIMPLE_DATE_FORMAT);
	    try {
	    	Res += sdf.parse(FarsiUtil.FIRST_DATE_FORMATTED).getTime();
	    } catch (Exception ex) {
	    }
	    return new Date(Res);
	}
	 
   public static Date shamsi2Date(String shamsi)
	{
		YMD_Shamsi ymd_shamsi = new YMD_Shamsi();
		String Str = shamsi;
		if (Str.charAt(0)=='\u00fe') Str = Str.substring(1); 
		int idx = Str.indexOf("/");
		ymd_shamsi.Sh_Y = Integer.parseInt(Str.substring(0, idx ));
		Str = Str.substring(idx + 1);
		idx = Str.indexOf("/");
		ymd_shamsi.Sh_M = Integer.parseInt(Str.substring(0, idx ));
		Str = Str.substring(idx + 1);
		ymd_shamsi.Sh_D = Integer.parseInt(Str);
		return ymd_shamsi2Date(ymd_shamsi);
	}
	
	public static String miladi2Shamsi(String christ) {
		SimpleDateFormat df = new SimpleDateFormat(FarsiUtil.SIMPLE_DATE_FORMAT);
		Date aDate = null;
		try {
			aDate = df.parse(christ);
		} catch (Exception ex) {
			return null;
		}
		return date2Shamsi(aDate);
	}
   
	public static String shamsiToMiladi(String shamsi) {
		String aDateStr = null;
		SimpleDateFormat df = new SimpleDateFormat(FarsiUtil.SIMPLE_DATE_FORMAT);

		try {
			Date aDate = shamsi2Date(shamsi);
			aDateStr = df.format(aDate);
		} catch (Exception ex) {
		}
		return aDateStr;
	}
	
	/**
	 * Tests whether the string is shamsi date
	 * @param shamsi string representing shamsi date (year/month/day)
	 * @return true if the string is valid shamsi date otherwise false
	 */
	public static boolean CheckShamsiDate(String shamsi) {
		try {
			shamsi2Date(shamsi);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * get first day of month
	 * @param year : year number in shamsi or miladi
	 * @param month : shamsi month index begins from 0 - 11, miladi month from 1 - 12
	 * @param isShamsi : determine use shamsi date or not in case of false miladi is used
	 * @return value between 0(sat) - 6(fri)
	 */
	public static int getFirstWeekDay(int year, int month, boolean isShamsi) {
		Calendar c;
		Date aDate;
		if(isShamsi){
			String shDate = String.valueOf(year) + "/" + String.valueOf(month + 1) + "/1"; // adjust and add 1
			aDate = shamsi2Date(shDate);
			c = new GregorianCalendar();
			c.setTime(aDate);
		} else {
			c = new GregorianCalendar(year, month - 1, 1);
		}
		
		return c.get(Calendar.DAY_OF_WEEK) % 7; // set sat as index 0
	}
	
	/**
	 * get last day of month
	 * @param year : year number in shamsi or miladi
	 * @param month : month number passed on to getFirstWeekDay after moving to the next month
	 * @param isShamsi : determine use shamsi date or not in case of false miladi is used
	 * @return value between 0(sat) - 6(fri)
	 */		
	public static int getLastWeekDay(int year, int month, boolean isShamsi) {
		if(month++ == (isShamsi ? 11 : 12)){  // after the last month the first day of the next year is needed
			month = isShamsi ? 0 : 1;
			year++;
		}
		return (getFirstWeekDay(year, month, isShamsi) + 6) % 7;  // since firstday-1;
	}
	
	/**
	 * get days in shamsi month
	 * @param year : shamsi year number
	 * @param month : shamsi month index starts from 0-11
	 * @return total days in a shamsi month or -1 in case of month above 11
	 */	
	public static int getShamsiMonthDays(int year, int month) {
		if (month > 11) return -1;
		Calendar firstCal = new GregorianCalendar();
		Calendar secondCal = new GregorianCalendar();
		String shamsiDateStr = String.valueOf(year) + "/" + String.valueOf(month + 1) + "/1";
		firstCal.setTime(shamsi2Date(shamsiDateStr));
		shamsiDateStr = String.valueOf(month>=11?year + 1:year) + "/" + String.valueOf((month + 1)%12 + 1) + "/1";
		secondCal.setTime(shamsi2Date(shamsiDateStr));
		return (int)(secondCal.getTimeInMillis()/86400000 - firstCal.getTimeInMillis()/86400000); 
	}
	
	/**
	 * get days in miladi month
	 * @param year : miladi year number
	 * @param month : miladi month index starts from 0-11
	 * @return total days in a miladi month or -1 in case of month above 11
	 */
	public static int getMiladiMonthDays(int year, int month) {
		if (month > 11) return -1;
		Calendar cal = new GregorianCalendar(year, month, 1);
		int days1 = (int)(cal.getTimeInMillis()/86400000);
		cal.add(Calendar.MONTH, 1);
		int days2 = (int)(cal.getTimeInMillis()/86400000);
		return days2 - days1; 
	}
	
	/**
	 * Swaps the first and last parts of a shamsi date string separated by '/'.
	 * Other strings are returned unchanged.
	 */
	public static String reverseDate(String dateStr, boolean isShamsi){
		String res = dateStr;
		if(isShamsi){
			int fi = res.indexOf('/');
			int li = res.lastIndexOf('/')+1;
			res =  res.substring(li) + res.substring(fi,li) + res.substring(0, fi);
		}
		return res;
	}
}
