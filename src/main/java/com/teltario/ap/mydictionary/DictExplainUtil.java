/*
 * Converts dictionary explanation text into HTML fragments for display, and extracts phonetic
 * strings from the same text. In that text, special marker characters delimit phonetics, titles,
 * italics, links, strikes and phrases. Each public parse method runs a fixed sequence of string
 * replacements, mostly through the overloaded replaceTag helpers, which turn each pair of markers
 * into an opening and a closing tag. The order matters, because earlier steps create text (such as
 * "<b>1.</b>") that the later list-building steps search for. Several language-pair methods only
 * delegate: jaen to enja, pten to enpt, deen to ende and esen to enes. Every method is static and
 * returns a new value, and the class holds only constants.
 */
package com.teltario.ap.mydictionary;

public class DictExplainUtil {

    /**
     * Marker that parseExplanation_enja either turns into a new list item or drops when it is the
     * first one met after an opening "<ol>".
     */
    private static final char TAG_UNKNOWN = (char) (0x25CA);

    private static final String TAG_HTML_LINK = "<u>";
    private static final String TAG_HTML_END_LINK = "</u>";
    private static final String TAG_HTML_STRIKE = "<strike>";
    private static final String TAG_HTML_END_STRIKE = "</strike>";
    /**
     * Gray font used for phrase text between paired 0x21F4 markers in most of the parsers.
     */
    private static final String TAG_HTML_PHARSE = "<font color=\"#77787c\">";
    private static final String TAG_HTML_END_PHARSE = "</font>";
    /**
     * These wrap the first phonetic in an HTML comment, so it stays in the markup without being
     * shown; later phonetic pairs become visible brackets.
     */
    private static final String TAG_HTML_PHONETIC_OUTPUT = "<!--[";
    private static final String TAG_HTML_END_PHONETIC_OUTPUT = "]-->";

    private static final String TAG_HTML_BR = "<br>";
    private static final String TAG_HTML_BOLD = "<b>";
    private static final String TAG_HTML_END_BOLD = "</b>";
    private static final String TAG_HTML_BOLD_ITALIC = "<b><i>";
    private static final String TAG_HTML_END_BOLD_ITALIC = "</i></b>";
    private static final String TAG_HTML_ITALIC = "<i>";
    private static final String TAG_HTML_END_ITALIC = "</i>";

    /**
     * Opening and closing of a single ordered-list item; only parseExplanation_enja uses these,
     * while the other parsers write the same tags as literals.
     */
    private static final String TAG_HTML_OL_LI = "<ol><li>";
    private static final String TAG_HTML_END_OL_LI = "</li></ol>";

    private static final String SPACE = " ";
    private static final String SEMICOLON = ";";
    private static final String EMPTY_STRING = "";

    /**
     * Splits on semicolons, trims each part and keeps only the first copy of each non-empty part,
     * in order. The parts are joined with semicolons and split again, so String.split drops the
     * trailing empty entry; e.g. "a; b;a ;" gives {"a","b"}. If no part is non-empty, the result
     * is a one-element array holding "".
     */
    public static String[] parseExplanation_scen(String explanation) {
        String[] explanations = explanation.split(SEMICOLON);
        StringBuilder returnValue = new StringBuilder(EMPTY_STRING);

        for (int i = 0; i < explanations.length; i++) {
            String temp = explanations[i].trim();
            int j;

            if (temp.length() > 0) {
                // find the index where the string is redundant.
                for (j = i - 1; j >= 0; j--) {
                    // Compares against every earlier part after trimming it, so j ends at -1 only
                    // when no earlier part matches.
                    if (temp.equals(explanations[j].trim())) break;
                }

                // could not find redundant string, so add it to _explanations
                if (j == -1) {
                    returnValue.append(temp);
                    returnValue.append(SEMICOLON);
                }

            }
        }

        return returnValue.toString().split(SEMICOLON);
    }

    /**
     * Returns the text between the first two 0x21F4 markers, or an empty string when there are
     * fewer than two or the first is the last character. With M for the marker, "xMkanaMy" gives
     * "kana".
     */
    public static String getPhoneticJP(String explanation) {
        String phonetic = EMPTY_STRING;
        int indexStart = explanation.indexOf((char)0x21F4);

        if (indexStart != -1 && (indexStart + 1) < explanation.length()) {
            int indexEnd = explanation.indexOf((char)0x21F4, indexStart + 1);
            if (indexEnd != -1) {
                phonetic = explanation.substring(indexStart + 1, indexEnd);
            }
        }
        return phonetic;
    }
    /**
     * Drops everything up to and including the second 0x21F4 marker (the span getPhoneticJP
     * reads), but only when at least one character follows it, then formats the rest as en-ja.
     * With M for the marker, "MkanaMtext" is reduced to "text" before parseExplanation_enja runs.
     */
    public static String parseExplanation_jaen(String explanation) {
        int indexStart = explanation.indexOf((char)0x21F4);

        if (indexStart != -1 && (indexStart + 1) < explanation.length()) {
            int indexEnd = explanation.indexOf((char)0x21F4, indexStart + 1);
            if (indexEnd != -1 && (indexEnd + 1) < explanation.length()) {
                explanation = explanation.substring(indexEnd + 1);
            }
        }
        return parseExplanation_enja(explanation);
    }

    /**
     * Takes the span from the first 0x21F3 marker through the next one and removes the markers.
     * indexEnd is relative to the text after the first marker, so indexStart + indexEnd + 2 is the
     * index just past the closing marker. For example, with M for the marker, "MpaM x" gives
     * indexStart 0, indexEnd 2, end 4 and the result "pa". The span is taken only if at least one
     * character follows the closing marker, so "MpaM" alone returns "".
     */
    public static String getPhoneticPT(String explanation) {
        String phonetic = EMPTY_STRING;
        int indexStart = explanation.indexOf((char)0x21F3);

        if (indexStart != -1 && (indexStart + 1) < explanation.length()) {
            String subString = explanation.substring(indexStart + 1);
            int indexEnd = subString.indexOf((char)0x21F3);
            if (indexEnd != -1 && (indexEnd + indexStart + 2) < explanation.length()) {
                phonetic = explanation.substring(indexStart, (indexEnd + indexStart + 2));
                phonetic = phonetic.replaceAll(String.valueOf((char)0x21F3), EMPTY_STRING);
            }
        }
        return phonetic;
    }

    /**
     * Portuguese-English uses the same markup rules as English-Portuguese.
     */
    public static String parseExplanation_pten(String explanation) {
        return parseExplanation_enpt(explanation);
    }

    /**
     * Requires a non-empty string, since charAt(0) is read before the length check. The phonetic
     * markers are handled first: the first pair becomes a hidden HTML comment and later pairs
     * become brackets. Bold comes next, because the numbered-list step searches for the
     * "<b>1.</b>" text that bold markers around "1." produce. The 0x21F4 pairs are handled last
     * and turned into HTML comments.
     */
    public static String parseExplanation_enpt(String explanation) {

        if (explanation.charAt(0) == ':' && explanation.length() > 1) {
            explanation = explanation.substring(1);
        }

        // A colon right after the first phonetic marker is dropped, so it does not end up inside
        // the phonetic text.
        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3) + ":",
                String.valueOf((char)0x21F3));

        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3), TAG_HTML_PHONETIC_OUTPUT); // phonetic

        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3), TAG_HTML_END_PHONETIC_OUTPUT); // phonetic

        // Any phonetic markers left after the first pair alternate between "[" and "]".
        explanation = replaceTag(explanation, (char)0x21F3,  "[", "]"); // phonetic
        explanation = replaceTag(explanation, (char)0x21F1, TAG_HTML_BOLD, TAG_HTML_END_BOLD);  // main explanation title
        explanation = replaceTag(explanation, (char)0x21F2, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);  // italic
        explanation = replaceTag(explanation, (char)0x21F0, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);  // italic
        explanation = replaceTag(explanation, (char)0x21AF, TAG_HTML_LINK, TAG_HTML_END_LINK);  // link
        explanation = replaceTag(explanation, "&&", TAG_HTML_STRIKE, TAG_HTML_END_STRIKE);  // strike
        explanation = replaceTag(explanation, (char)0x21F5, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC); // italic

        // Two consecutive 0x21F6 markers form one line break; a single one is left as it is.
        explanation = explanation.replaceAll("\u21F6\u21F6", TAG_HTML_BR);
        // Numbered senses come out of the bold step as "<b>1.</b>", "<b>2.</b>" and so on, and are
        // turned into one ordered list whose items are separated by itemFlag.
        int startPosition = explanation.indexOf("<b>1.</b>");
        if (startPosition != -1) {
            explanation = explanation.replaceFirst("<b>1.</b>", "<ol><li>"); // Start
            String itemFlag = "</li><font size=\"1\"></font><li>"; // Item
            String htmlTag = ".</b>";
            // The loop has no bound: it stops once the digits of i no longer occur at or after the
            // last match position, then closes the list. Each pass replaces only the first
            // "<b>i.</b>". With senses 1 to 3, the passes for 2 and 3 add item breaks and the pass
            // for 4 appends "</li></ol>".
            for (int i = 2; ; i++) {
                String index = String.valueOf(i);
                startPosition = explanation.indexOf(index, startPosition);
                if (startPosition == -1) {
                    explanation = explanation + "</li></ol>"; // End
                    break;
                }

                explanation = explanation.replaceFirst("<b>" + index + htmlTag, itemFlag);
            }
        }

        // hidden as html comment
        explanation = replaceTag(explanation, (char)0x21F4, "<!--", "-->");

        // Removes only the first newline-and-comma pair that directly follows a closing angle
        // bracket.
        return explanation.replaceFirst(">\n,", ">");
    }

    /**
     * German-English shares the English-German rules.
     */
    public static String parseExplanation_deen(String explanation) {
        return  parseExplanation_ende(explanation);
    }

    /**
     * Same pipeline as parseExplanation_enpt, with three differences: 0x21F4 pairs become gray
     * phrase text instead of HTML comments, this happens before line breaks and list building, and
     * no trailing newline cleanup is done. It also requires a non-empty input.
     */
    public static String parseExplanation_ende(String explanation) {

        if (explanation.charAt(0) == ':' && explanation.length() > 1) {
            explanation = explanation.substring(1);
        }

        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3)  + ":", String.valueOf((char)0x21F3));

        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3), TAG_HTML_PHONETIC_OUTPUT);
        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3), TAG_HTML_END_PHONETIC_OUTPUT);
        explanation = replaceTag(explanation, (char)0x21F3,  "[", "]"); // phonetic
        explanation = replaceTag(explanation, (char)0x21F1, TAG_HTML_BOLD, TAG_HTML_END_BOLD);
        explanation = replaceTag(explanation, (char)0x21F2, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21F0, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21AF, TAG_HTML_LINK, TAG_HTML_END_LINK);
        explanation = replaceTag(explanation, "&&", TAG_HTML_STRIKE, TAG_HTML_END_STRIKE);
        explanation = replaceTag(explanation, (char)0x21F5, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21F4, TAG_HTML_PHARSE, TAG_HTML_END_PHARSE);
        explanation = explanation.replaceAll("\u21F6\u21F6", TAG_HTML_BR);

        int startPosition = explanation.indexOf("<b>1.</b>");
        if (startPosition != -1) {
            explanation = explanation.replaceFirst("<b>1.</b>", "<ol><li>"); // Start
            String itemFlag = "</li><font size=\"1\"></font><li>"; // Item
            String htmlTag = ".</b>";
            for (int i = 2; ; i++) {
                String index = String.valueOf(i);
                startPosition = explanation.indexOf(index, startPosition);
                if (startPosition == -1) {
                    explanation = explanation + "</li></ol>"; // End
                    break;
                }
                explanation = explanation.replaceFirst("<b>" + index + htmlTag, itemFlag);
            }
        }

        return explanation;
    }

    /**
     * Variant for entries whose sense numbers are bold without a dot, "<b>1</b>", and whose
     * visible phonetic brackets are followed by a line break. The other steps match
     * parseExplanation_ende, including the non-empty requirement.
     */
    public static String parseExplanation_common(String explanation) {

        if (explanation.charAt(0) == ':' && explanation.length() > 1) {
            explanation = explanation.substring(1);
        }

        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3)  + ":", String.valueOf((char)0x21F3));

        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3), TAG_HTML_PHONETIC_OUTPUT); // phonetic

        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3), TAG_HTML_END_PHONETIC_OUTPUT);

        // Each bracketed phonetic after the hidden first one ends with "<br>", so the text that
        // follows starts on a new line.
        explanation = replaceTag(explanation, (char)0x21F3,  "[", "]<br>"); // phonetic

        explanation = replaceTag(explanation, (char)0x21F1, TAG_HTML_BOLD, TAG_HTML_END_BOLD);  // main explanation title

        explanation = replaceTag(explanation, (char)0x21F2, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);

        explanation = replaceTag(explanation, (char)0x21F0, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);

        explanation = replaceTag(explanation, (char)0x21AF, TAG_HTML_LINK, TAG_HTML_END_LINK);  // link

        explanation = replaceTag(explanation, "&&", TAG_HTML_STRIKE, TAG_HTML_END_STRIKE);  // strike

        explanation = replaceTag(explanation, (char)0x21F5, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC); // italic

        explanation = replaceTag(explanation, (char)0x21F4, TAG_HTML_PHARSE, TAG_HTML_END_PHARSE);


        explanation = explanation.replaceAll("\u21F6\u21F6", TAG_HTML_BR);

        // Same open-ended numbering loop as in parseExplanation_ende, keyed on "<b>n</b>".
        int startPosition = explanation.indexOf("<b>1</b>");
        if (startPosition != -1) {
            explanation = explanation.replaceFirst("<b>1</b>", "<ol><li>"); // Start
            String itemFlag = "</li><font size=\"1\"></font><li>"; // Item
            String htmlTag = "</b>";
            for (int i = 2; ; i++) {
                String index = String.valueOf(i);
                startPosition = explanation.indexOf(index, startPosition);
                if (startPosition == -1) {
                    explanation = explanation + "</li></ol>"; // End
                    break;
                }

                explanation = explanation.replaceFirst("<b>" + index + htmlTag, itemFlag);
            }
        }

        return explanation;
    }

    /**
     * Spanish-English uses the English-Spanish rules.
     */
    public static String parseExplanation_esen(String explanation) {
        return parseExplanation_enes(explanation);
    }

    /**
     * Like parseExplanation_common, but the first sense is matched as "<b> 1</b>" with a leading
     * space and later senses as "<b>n</b>". Requires non-empty input, for the same charAt(0)
     * reason.
     */
    public static String parseExplanation_enes(String explanation) {
        if (explanation.charAt(0) == ':' && explanation.length() > 1) {
            explanation = explanation.substring(1);
        }

        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3) + ":", String.valueOf((char)0x21F3));
        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3), TAG_HTML_PHONETIC_OUTPUT); // phonetic
        explanation = explanation.replaceFirst(String.valueOf((char) 0x21F3), TAG_HTML_END_PHONETIC_OUTPUT); // phonetic

        explanation = replaceTag(explanation, (char) 0x21F3, "[", "]<br>"); // phonetic

        explanation = replaceTag(explanation, (char) 0x21F1, TAG_HTML_BOLD, TAG_HTML_END_BOLD);  // main explanation title

        explanation = replaceTag(explanation, (char) 0x21F2, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC); // italic

        explanation = replaceTag(explanation, (char) 0x21F0, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC); // italic

        explanation = replaceTag(explanation, (char) 0x21AF, TAG_HTML_LINK, TAG_HTML_END_LINK);  // link

        explanation = replaceTag(explanation, "&&", TAG_HTML_STRIKE, TAG_HTML_END_STRIKE);  // strike

        explanation = replaceTag(explanation, (char) 0x21F5, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC); // italic

        explanation = replaceTag(explanation, (char) 0x21F4, TAG_HTML_PHARSE, TAG_HTML_END_PHARSE); // phrase

        explanation = explanation.replaceAll("<b>\u2666</b>","<br>\u2666").replaceAll("\u21F6\u21F6", TAG_HTML_BR);

        int startPosition = explanation.indexOf("<b> 1</b>");
        if (startPosition != -1) {
            explanation = explanation.replaceFirst("<b> 1</b>", "<ol><li>"); // Start
            String itemFlag = "</li><font size=\"1\"></font><li>"; // Item
            String htmlTag = "</b>";
            for (int i = 2; ; i++) {
                String index = String.valueOf(i);
                startPosition = explanation.indexOf(index, startPosition);
                if (startPosition == -1) {
                    explanation = explanation + "</li></ol>"; // End
                    break;
                }

                explanation = explanation.replaceFirst("<b>" + index + htmlTag, itemFlag);
            }
        }

        return explanation;
    }

    /**
     * Same marker handling as the other bilingual parsers, except that title markers are removed
     * without styling and sense numbers are plain text with a space on each side (" 1 ", " 2 ",
     * ...). No leading colon is read, so an empty input passes through unchanged.
     */
    public static String parseExplanation_ensc(String explanation) {

        //The text in the database is indicated by the index of specified characters'
        //21F3 -> phonetic
        //21F1 -> main explanation title
        //21F2 -> italic
        //21F0 -> italic
        //21AF -> link
        //&& -> strike
        //21F5 -> italic
        //21F1 -> example of the number
        //21F4 -> phrase text
        //21F6 21F6 ->  "<br>"

        // phonetic
        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3),  TAG_HTML_PHONETIC_OUTPUT);
        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3), TAG_HTML_END_PHONETIC_OUTPUT);

        explanation = replaceTag(explanation, (char)0x21F3,  "[", "]"); // phonetic

        explanation = replaceTag(explanation, (char)0x21F1, "", ""); // no style for the title

        explanation = replaceTag(explanation, (char)0x21F2, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21F0, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21AF, TAG_HTML_LINK, TAG_HTML_END_LINK);
        explanation = replaceTag(explanation, "&&", TAG_HTML_STRIKE, TAG_HTML_END_STRIKE);
        explanation = replaceTag(explanation, (char)0x21F5, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21F4, TAG_HTML_PHARSE, TAG_HTML_END_PHARSE);

        explanation = explanation.replaceAll("\u21F6\u21F6", TAG_HTML_BR);

        // The list starts only if " 1 " appears, and each following number needs a space on both
        // sides to be replaced by itemFlag.
        int startPosition = explanation.indexOf(" 1 ");
        if (startPosition != -1) {

            explanation = explanation.replaceFirst(" 1 ", "<ol><li>"); // Start

            String itemFlag = "</li><font size=\"1\"></font><li>"; // Item
            String htmlTag = " ";
            for (int i = 2; ; i++) {
                String index = String.valueOf(i);
                startPosition = explanation.indexOf(index, startPosition);
                if (startPosition == -1) {
                    explanation = explanation + "</li></ol>"; // End
                    break;
                }

                explanation = explanation.replaceFirst(" " + index + htmlTag, itemFlag);
            }

        }

        return explanation;
    }

    /**
     * Handles entries that hold several headwords written as "word (2)", "word (3)" and so on.
     * Each pass finds the next heading, builds the numbered-sense list in the text before it, and
     * inserts "<br>" before the heading. Phonetics and styles are converted after the loop, and
     * the 0x21F1 markers are removed last because the list step needs them.
     */
    public static String parseExplanation_ensc2(String strWord, String explanation) {
        int index = 0; // index represent containing words. for example: work1, work2, ...
        int endPos = 0; // last word boundary
        int itemNumPosition = -1;

        do {
            String temp_explanation;
            if (index == 0) {
                // On the first pass only the last character of strWord is matched before " (2)",
                // and endPos is moved past that character, so the first segment ends with it. For
                // example, strWord "work" and text "...work (2)..." match on "k (2)".
                String compareStr = strWord.substring(strWord.length()-1);
                index = 2;
                endPos = explanation.indexOf(compareStr + " (" + index+")");
                if (endPos >= 0) {
                    endPos++;
                    temp_explanation = explanation.substring(0, endPos);
                } else {
                    temp_explanation = explanation;
                }
            } else {
                // Later passes match the full word before " (n)", and the segment is the whole
                // text before that heading, including segments formatted on earlier passes.
                index++;
                endPos = explanation.indexOf(strWord + " (" + index+")");
                if (endPos >= 0) {
                    temp_explanation = explanation.substring(0, endPos);
                } else {
                    temp_explanation = explanation;
                }
            }

            // Inside the segment, a 0x21F1 marker followed by "1 " opens the list; the marker
            // itself is kept here and removed at the end of the method.
            if ((itemNumPosition=temp_explanation.indexOf(String.valueOf((char) 0x21F1) + "1 ")) != -1) {
                temp_explanation = temp_explanation.replaceFirst(String.valueOf((char) 0x21F1) + "1 ", String.valueOf((char) 0x21F1) + "<ol><li>");
                String itemFlag = "</li><font size=\"1\"></font><li>";
                for (int i = 2; ; i++) {
                    // Each later "0x21F1, i, space" sequence is searched from the previous match
                    // and replaced, marker included, by itemFlag.
                    itemNumPosition = temp_explanation.indexOf(String.valueOf((char) 0x21F1) + String.valueOf(i)+ " ", itemNumPosition);
                    if(itemNumPosition == -1) {
                        // When the numbering ends, the list is closed before every 0x21F1 marker
                        // followed by a dash, if there are any. Comparing the lengths tells
                        // whether replaceAll changed anything; if it did not, the close tag is
                        // appended to the segment.
                        String temp_temp_explanation = temp_explanation.replaceAll(String.valueOf((char)0x21F1) + "—", "</li></ol>" + String.valueOf((char)0x21F1) + "—");
                        if (temp_temp_explanation.length() == temp_explanation.length()) {
                            temp_explanation += "</li></ol>";
                        } else {
                            temp_explanation = temp_temp_explanation;
                        }
                        break;
                    }
                    temp_explanation = temp_explanation.replaceFirst(String.valueOf((char) 0x21F1) + String.valueOf(i) + " ", itemFlag);
                }
            }

            // Rejoins the formatted segment with a line break and the remaining text. When no
            // further heading exists, endPos is -1, nothing is appended and the loop ends.
            explanation = temp_explanation + (endPos >=0 ? ("<br>" + explanation.substring(endPos)) : "");
        } while (endPos >=0);

        //The text in the database is indicated by the index of specified characters'
        //21F3 -> phonetic
        //21F1 -> main explanation title
        //21F2 -> italic
        //21F0 -> italic
        //21AF -> link
        //&& -> strike
        //21F5 -> italic
        //21F1 -> example of the number
        //21F4 -> phrase text
        //21F6 21F6 ->  "<br>"

        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3) + "/", TAG_HTML_PHONETIC_OUTPUT);
        // Phonetics here are delimited by the 0x21F3 marker paired with a slash inside, as
        // "marker/" and "/marker". The first such pair opens and closes the hidden HTML comment.
        explanation = explanation.replaceFirst("/" + String.valueOf((char)0x21F3), TAG_HTML_END_PHONETIC_OUTPUT);
        // The remaining pairs become brackets with replaceAll, since the opening and closing forms
        // differ and need no alternation.
        explanation = explanation.replaceAll(String.valueOf((char)0x21F3) +"/", "[");
        explanation = explanation.replaceAll("/" + String.valueOf((char)0x21F3),"]");

        explanation = replaceTag(explanation, (char)0x21F2, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21F0, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21AF, TAG_HTML_LINK, TAG_HTML_END_LINK);
        explanation = replaceTag(explanation, "&&", TAG_HTML_STRIKE, TAG_HTML_END_STRIKE);
        explanation = replaceTag(explanation, (char)0x21F5, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21F4, TAG_HTML_PHARSE, TAG_HTML_END_PHARSE);

        explanation = explanation.replaceAll("\u21F6\u21F6", TAG_HTML_BR);

        // remove the tag, no style
        explanation = replaceTag(explanation, (char)0x21F1, "", "");

        return explanation;
    }

    /**
     * Uses the same span as getPhoneticPT (first 0x21F3 marker through the next, with at least one
     * more character after it), but turns the markers into "[" and "]". With M for the marker,
     * "MpaM x" gives "[pa]".
     */
    public static String getPhonetic(String explanation) {
        String phoentic = EMPTY_STRING;
        int indexStart = explanation.indexOf((char)0x21F3);

        if (indexStart != -1 && (indexStart + 1) < explanation.length()) {
            String subString = explanation.substring(indexStart + 1);
            int indexEnd = subString.indexOf((char)0x21F3);
            if (indexEnd != -1 && (indexEnd + indexStart + 2) < explanation.length()) {
                phoentic = explanation.substring(indexStart, (indexEnd + indexStart + 2));
                phoentic = replaceTag(phoentic, (char)0x21F3,  "[", "]");
            }
        }
        return phoentic;
    }

    /**
     * Same span rule as getPhonetic, for the slash form of the markers: with M for the marker,
     * "M/pa/M x" gives "[pa]". "M/" and "/M" are replaced in turn, and the search resumes just
     * past the previous marker position, so the loop stops once no marker remains in the span.
     */
    public static String getPhoneticNew(String explanation) {
        String phoentic = EMPTY_STRING;
        int indexStart = explanation.indexOf((char)0x21F3);

        if (indexStart != -1 && (indexStart + 1) < explanation.length()) {
            String subString = explanation.substring(indexStart + 1);
            int indexEnd = subString.indexOf((char)0x21F3);
            if (indexEnd != -1 && (indexEnd + indexStart + 2) < explanation.length()) {
                phoentic = explanation.substring(indexStart, (indexEnd + indexStart + 2));
                int tagIndex = phoentic.indexOf((char)0x21F3);
                boolean leftFlag = true;
                while (tagIndex != -1) {

                    if (leftFlag) {
                        phoentic = phoentic.replaceFirst("\u21F3/","[");
                    } else {
                        phoentic = phoentic.replaceFirst("/\u21F3","]");
                    }

                    tagIndex = phoentic.indexOf((char)0x21F3, tagIndex + 1);

                    if (leftFlag) {
                        leftFlag = false;
                    } else {
                        leftFlag = true;
                    }
                }
            }
        }
        return phoentic;
    }

    /**
     * Converts the marker to a one-character string; both four-argument overloads begin with
     * startTag.
     */
    private static String replaceTag(String definition, char tag, String startTag, String endTag) {
        String strTag = Character.toString(tag); //char to string
        return replaceTag(definition, strTag, startTag, endTag, true);
    }

    private static String replaceTag(String definition, String tag, String startTag, String endTag) {
        return replaceTag(definition, tag, startTag, endTag, true);
    }

    // replaces the tags alternately with startTag and endTag, beginning with startTag when leftFlag is set
    private static String replaceTag(String definition, String tag, String startTag, String endTag, boolean leftFlag) {
        // The tag is passed to replaceFirst as a regular expression and the replacements as
        // replacement strings; the tags used in this class are single marker characters and "&&",
        // which match literally.
        String def = definition;
        String strTag = tag;
        int tagIndex = def.indexOf(strTag);
        while (tagIndex != -1) {
            if (leftFlag) {
                def = def.replaceFirst(strTag, startTag);
            } else {
                def = def.replaceFirst(strTag, endTag);
            }
            // The search resumes at the position just replaced, so callers pass replacement text
            // that does not contain the tag. Each replacement flips leftFlag: with M, "<b>" and
            // "</b>", "MaM MbM" becomes "<b>a</b> <b>b</b>". An unpaired last marker becomes
            // whichever tag is next in turn.
            tagIndex = def.indexOf(strTag, tagIndex);

            if (leftFlag) {
                leftFlag = false;
            } else {
                leftFlag = true;
            }
        }

        return def;
    }

    /**
     * Monolingual English entries: 0x21F1 markers delimit senses and 0x21F5 marks an attribution
     * block. Phonetics are handled first, with the first pair hidden and the rest bracketed. The
     * list layout depends on whether the first sense marker comes before the first attribution
     * marker.
     */
    public static String parseExplanation_enen(String explanation) {

        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3), TAG_HTML_PHONETIC_OUTPUT);
        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3), TAG_HTML_END_PHONETIC_OUTPUT);
        explanation = replaceTag(explanation, (char)0x21F3, "[", "]");

        String strTag21F1 = String.valueOf((char) 0x21F1);
        String itemFlag = "</li><font size=\"1\"></font><li>";

        int enen_abbreviation_index = explanation.indexOf((char) 0x21F5);
        int itemNumPosition = explanation.indexOf(strTag21F1);

        if (itemNumPosition != -1) {

            // This branch runs when the sense marker comes first and an attribution is present.
            // The first sense marker opens the list, and later ones alternate between removal and
            // itemFlag; with M for 0x21F1, "AMaMxMbMy" becomes "A<ol><li>ax", itemFlag, then "by".
            // Attribution pairs then close the list into an italic paragraph and reopen it.
            if (itemNumPosition < enen_abbreviation_index && enen_abbreviation_index != -1) {
                explanation = explanation.replaceFirst(strTag21F1, "<ol><li>");

                explanation = replaceTag(explanation, strTag21F1, itemFlag, "", false);

                //attribution symbol
                String strAttSymbolTag = String.valueOf((char)0x21F5);
                explanation = replaceTag(explanation, strAttSymbolTag, "</li></ol><p><i>", "</p></i><ol>");
                explanation = explanation + "</li></ol>";
            }
            else {
                // Covers no attribution, or an attribution before the first sense. The first sense
                // marker starts an item, and with no attribution the whole text is wrapped in
                // "<ol>". Otherwise the first attribution marker opens an italic paragraph, and
                // later ones alternate starting with the closing form.
                explanation = explanation.replaceFirst(strTag21F1, "<li>");

                explanation = replaceTag(explanation, strTag21F1, itemFlag, "", false);

                if(enen_abbreviation_index == -1) {
                    explanation = "<ol>" + explanation + "</ol>";
                }else {
                    //attribution symbol
                    String strAttSymbolTag = String.valueOf((char) 0x21F5);
                    explanation = explanation.replaceFirst(strAttSymbolTag, "<p><i>");
                    explanation = replaceTag(explanation, strAttSymbolTag, "</li></ol><p><i>", "</p></i><ol>", false);
                    explanation = explanation + "</li></ol>";
                }
            }
        }

        // Styling runs after list building because the list steps key on the raw 0x21F1 and 0x21F5
        // markers. This parser has no italic step for 0x21F5.
        explanation = replaceTag(explanation, (char)0x21F2, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21F0, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21AF, TAG_HTML_LINK, TAG_HTML_END_LINK);
        explanation = replaceTag(explanation, "&&", TAG_HTML_STRIKE, TAG_HTML_END_STRIKE);
        explanation = replaceTag(explanation, (char)0x21F4, TAG_HTML_PHARSE, TAG_HTML_END_PHARSE);

        explanation = explanation.replaceAll("\u21F6\u21F6", TAG_HTML_BR);

        return explanation;
    }

    /**
     * Multi-headword form of parseExplanation_enen: the text is cut at each "strWord (n)" heading,
     * starting from n = 2, and each segment gets the same sense and attribution list handling. The
     * segments are rejoined with "<br>", and the slash-form phonetic markers are handled after the
     * loop.
     */
    public static String parseExplanation_enen2(String strWord, String explanation) {
        int index = 1; // index represent containing words. for example: work1, work2, ...
        int startPos = 0; // start boundary of current word
        int endPos = 0; // last word boundary

        do {
            index++;
            endPos = explanation.indexOf(strWord + " (" + index+")");
            String temp_explanation;
            if (endPos >= 0) {
                temp_explanation = explanation.substring(startPos, endPos);
            } else {
                temp_explanation = explanation.substring(startPos);
            }

            int enen_abbreviation_index = temp_explanation.indexOf((char) 0x21F5);
            String strTag21F1 = String.valueOf((char) 0x21F1);
            String itemFlag = "</li><font size=\"1\"></font><li>";
            int itemNumPosition = temp_explanation.indexOf(strTag21F1);

            if (itemNumPosition != -1) {

                if (itemNumPosition < enen_abbreviation_index && enen_abbreviation_index != -1) {
                    temp_explanation = temp_explanation.replaceFirst(strTag21F1, "<ol><li>");

                    temp_explanation = replaceTag(temp_explanation, strTag21F1, itemFlag, "", false);

                    //attribution symbol
                    String strAttSymbolTag = String.valueOf((char)0x21F5);
                    temp_explanation = replaceTag(temp_explanation, strAttSymbolTag, "</li></ol><p><i>", "</p></i><ol>");
                    temp_explanation = temp_explanation + "</li></ol>";
                }
                else {
                    temp_explanation = temp_explanation.replaceFirst(strTag21F1, "<li>");

                    temp_explanation = replaceTag(temp_explanation, strTag21F1, itemFlag, "", false);

                    if(enen_abbreviation_index == -1) {
                        temp_explanation = "<ol>" + temp_explanation + "</ol>";
                    }else {
                       //attribution symbol
                        String strAttSymbolTag = String.valueOf((char) 0x21F5);
                        temp_explanation = temp_explanation.replaceFirst(strAttSymbolTag, "<p><i>");
                        temp_explanation = replaceTag(temp_explanation, strAttSymbolTag, "</li></ol><p><i>", "</p></i><ol>", false);
                        temp_explanation = temp_explanation + "</li></ol>";
                    }
                }
            }

            // Rebuilds the whole string from the untouched prefix, the formatted segment and the
            // text that remains.
            explanation = explanation.substring(0, startPos) + temp_explanation + (endPos >=0 ? ("<br>" + explanation.substring(endPos)) : "");
            // startPos moves past the formatted segment and the inserted "<br>", so the next pass
            // starts exactly at the next heading. The offset comes from the segment's new length,
            // because the list tags change it.
            startPos += temp_explanation.length() + (endPos >=0 ? ("<br>".length()) : 0);

        } while (endPos >=0);

        explanation = explanation.replaceFirst(String.valueOf((char)0x21F3) + "/", TAG_HTML_PHONETIC_OUTPUT);
        explanation = explanation.replaceFirst("/" + String.valueOf((char)0x21F3), TAG_HTML_END_PHONETIC_OUTPUT);
        explanation = explanation.replaceAll(String.valueOf((char)0x21F3) +"/", "[");
        explanation = explanation.replaceAll("/" + String.valueOf((char)0x21F3),"]");

        explanation = replaceTag(explanation, (char)0x21F2, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21F0, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        explanation = replaceTag(explanation, (char)0x21AF, TAG_HTML_LINK, TAG_HTML_END_LINK);
        explanation = replaceTag(explanation, "&&", TAG_HTML_STRIKE, TAG_HTML_END_STRIKE);
        explanation = replaceTag(explanation, (char)0x21F4, TAG_HTML_PHARSE, TAG_HTML_END_PHARSE);

        explanation = explanation.replaceAll("\u21F6\u21F6", TAG_HTML_BR);

        return explanation;
    }

    // parse the en-ja explanation phrase
    public static String parseExplanation_enja(String explanation) {
        final String TAG_HTML_OL = "<ol>";
        final String TAG_HTML_END_LI = "</li>";
        final String TAG_HTML_NEW_LI = "</li><font size=\"1\"><br></font><li>";
        // The item is three characters long for sense 1, which is why the label check reads at
        // sIndex + 3.
        String item = String.valueOf((char)0x21F1) + "1" + String.valueOf((char)0x21F1);
        String s = explanation;
        int sIndex = s.indexOf(item);

        if (sIndex != -1) {
            // check if italic
            int italicStartIndex = sIndex + 3;
            char italicFlag = italicStartIndex < s.length() ? s.charAt(italicStartIndex) : 0;
            int italicEndIndex = sIndex + 4;
            if (italicEndIndex < s.length() && italicFlag == (char) 0x21F2) {
                italicEndIndex = s.indexOf((char)0x21F2, italicEndIndex);
                if (italicEndIndex != -1 && italicEndIndex < s.length()-1) {
                    s = s.substring(0, italicStartIndex) + TAG_HTML_ITALIC + s.substring(italicStartIndex+1, italicEndIndex)
                            + TAG_HTML_END_ITALIC + TAG_HTML_OL_LI + s.substring(italicEndIndex+1);
                    s = s.replaceFirst(item ,"");
                } else {
                    s = s.replaceFirst(item ,TAG_HTML_OL_LI);
                }
            } else {
                s = s.replaceFirst(item ,TAG_HTML_OL_LI);
            }

            // For later numbers the previous list is closed first, so "M2M" becomes
            // "</li></ol><ol><li>", or the italic label goes between the close and the new
            // opening. The loop stops at the first missing number, searching from the previous
            // match.
            for (int i = 2; ; i++) {
                item = String.valueOf((char)0x21F1) + String.valueOf(i) + String.valueOf((char)0x21F1);
                sIndex = s.indexOf(item, sIndex);
                if (sIndex == -1) {
                    break;
                }

                // check if italic
                italicStartIndex = sIndex + item.length();
                italicFlag = italicStartIndex < s.length() ? s.charAt(italicStartIndex) : 0;
                italicEndIndex = italicStartIndex + 1;
                if (italicEndIndex < s.length() && italicFlag == (char) 0x21F2) {
                    italicEndIndex = s.indexOf((char)0x21F2, italicEndIndex);
                    if (italicEndIndex != -1 && italicEndIndex < s.length()-1) {
                        s = s.substring(0, italicStartIndex) + TAG_HTML_END_OL_LI + TAG_HTML_ITALIC + s.substring(italicStartIndex+1, italicEndIndex)
                                + TAG_HTML_END_ITALIC + TAG_HTML_OL_LI + s.substring(italicEndIndex+1);
                        s = s.replaceFirst(item ,"");
                    } else {
                        s = s.replaceFirst(item ,TAG_HTML_END_OL_LI + TAG_HTML_OL_LI);
                    }
                } else {
                    s = s.replaceFirst(item ,TAG_HTML_END_OL_LI + TAG_HTML_OL_LI);
                }
            }
        } else {
            // Without a first sense number, the whole text becomes one list item.
            s = TAG_HTML_OL_LI + s;
        }

        // replace the ; with a new item
        s = s.replaceAll(";", "</li><font size=\"1\"></font><li>");

        // Remembers the "<ol>" whose first 0x25CA marker was already dropped; the start value -2
        // never equals a lastIndexOf result, which is at least -1.
        int sIndex_ol = -2;

        while ((sIndex = s.indexOf(TAG_UNKNOWN)) != -1) {
            int olIndex = s.lastIndexOf(TAG_HTML_OL, sIndex);
            int liIndex = s.lastIndexOf(TAG_HTML_END_LI, sIndex);

            // A marker becomes a new item in two cases: when a "</li>" follows the nearest "<ol>",
            // or when its list already had its first marker dropped. The first marker right after
            // a list opening is removed, since that position already starts an item.
            if (olIndex < liIndex || sIndex_ol == olIndex) {
                s = s.replaceFirst(String.valueOf(TAG_UNKNOWN), TAG_HTML_NEW_LI);
            } else {
                s = s.replaceFirst(String.valueOf(TAG_UNKNOWN), EMPTY_STRING);
                sIndex_ol = olIndex;
            }
            sIndex =s.indexOf(TAG_UNKNOWN);
        }

        // parse the tag
        s = replaceTag(s, (char)0x21F1, EMPTY_STRING, EMPTY_STRING);
        s = replaceTag(s, (char)0x21F2, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        s = replaceTag(s, (char)0x21F0, TAG_HTML_ITALIC, TAG_HTML_END_ITALIC);
        s = replaceTag(s, (char)0x21F4, TAG_HTML_PHARSE, TAG_HTML_END_PHARSE);

        // remove the invalid item which without text
        s = s.replaceAll("<li>:", "<li>");
        s = s.replaceAll(":<i>", "<i>");
        s = s.replaceAll("<li> </li>", EMPTY_STRING);
        // The closing "</li></ol>" matches the last list opened, whether it came from a sense
        // number or from the prefix added when no number exists.
        return (s + TAG_HTML_END_OL_LI);
    }
}
