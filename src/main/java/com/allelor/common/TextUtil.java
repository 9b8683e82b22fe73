/*
 * Turns compact encoded text into sentences: the input is split on ';' into groups and each group
 * on ',' into tokens. A token holding a $x{...} marker adds a fixed phrase or its data to the
 * group's sentence, and other tokens are appended as they are. Day and date markers replace the
 * sentence built so far, and groups are concatenated with their separators dropped.
 */
package com.allelor.common;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil
{

	public static String formatText(String text)
	{
		if (text == null)
			return null;
		StringBuffer result = new StringBuffer();
		StringBuffer satText = new StringBuffer("\ufffd\ufffd\ufffd\ufffd ");
		StringBuffer sunText = new StringBuffer("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ");
		StringBuffer monText = new StringBuffer("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ");
		StringBuffer tueText = new StringBuffer("\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd ");
		StringBuffer wedText = new StringBuffer("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ");
		StringBuffer thuText = new StringBuffer("\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd ");
		StringBuffer friText = new StringBuffer("\ufffd\ufffd\ufffd\ufffd ");
		StringBuffer dateText = new StringBuffer();
		boolean hasPattern = false;
		StringTokenizer firstLevelTokenizer = new StringTokenizer(text, ";");
		// Greedy: it spans from the first $ to the last } in a token, and any text before or after
		// the match in that token is dropped.
		Pattern pattern = Pattern.compile("\\$.\\{.*}");
		while (firstLevelTokenizer.hasMoreTokens())
		{
			String token = firstLevelTokenizer.nextToken();
			StringTokenizer secondLevelTokenizer = new StringTokenizer(token, ",");
			Matcher matcher = null;
			int day = 0;
			String sentense = "";
			int timeCounter = 0;
			while (secondLevelTokenizer.hasMoreTokens())
			{
				token = secondLevelTokenizer.nextToken();
				matcher = pattern.matcher(token);
				if (matcher.find())
				{
					hasPattern = true;
					String totalData = matcher.group();
					char type = totalData.charAt(1);
					// For "$T{10:30}", type is 'T' and data is "10:30".
					String data = totalData.substring(3, totalData.length() - 1);
					if (type == 'd')
					{
						// A non-numeric day throws NumberFormatException; a value outside 0..6
						// leaves only the fixed suffix.
						day = Integer.parseInt(data);
						sentense = " \ufffd\ufffd ";
						switch(day)
						{
						case 0:
							sentense = satText + sentense;
							break;
						case 1:
							sentense = sunText + sentense;
							break;
						case 2:
							sentense = monText + sentense;
							break;
						case 3:
							sentense = tueText + sentense;
							break;
						case 4:
							sentense = wedText + sentense;
							break;
						case 5:
							sentense = thuText + sentense;
							break;
						case 6:
							sentense = friText + sentense;
							break;
						default:
							break;
						}
					} else if (type == 'D')
					{
						// data must be yyyy-MM-dd to be parsed by FarsiUtil.miladi2Shamsi.
						sentense = FarsiUtil.miladi2Shamsi(data) + " \ufffd\ufffd ";
					} else if (type == 'T')
					{
						timeCounter++;
						// Only the first time marker in a group gets the extra fixed word after
						// it, since the counter resets with each group.
						if (timeCounter == 1)
						{
							sentense = sentense + data + " " + "\ufffd\ufffd ";
						} else
						{
							sentense = sentense + data + " ";
						}
					} else if (type == 'S')
					{
						sentense = sentense + " " + data + " ";
					}else if (type == 't')
					{
						sentense = sentense + " \ufffd\ufffd\ufffd\ufffd " + data + " ";
					}else if (type == 'c')
					{
						sentense = sentense + " \ufffd\ufffd\ufffd\ufffd " + data + " ";
					}
				} else
				{
					sentense = sentense + token;
				}
			}
			dateText.append(sentense);
		}
		// If no token matched, the input is returned unchanged, separators included.
		if (hasPattern)
		{
			result.append(dateText);
			return result.toString();
		} else
		{
			return text;
		}
	}
}
