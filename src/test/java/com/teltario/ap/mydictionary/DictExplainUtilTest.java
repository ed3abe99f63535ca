package com.teltario.ap.mydictionary;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DictExplainUtilTest {
    /**
     * Markup expected between two numbered items in every list.
     */
    private static final String ITEM = "</li><font size=\"1\"></font><li>";

    @Test
    public void englishEntryBecomesNumberedListsPerSectionWithHiddenPhonetic() {
        String entry = "\u21F3/b\u028Ak/\u21F3 \u21F2noun\u21F2 \u21F11\u21F1a written work "
                + "\u21F12\u21F1a division book (2) \u21F2verb\u21F2 \u21F11\u21F1to reserve";
        // The phonetic is kept only as an HTML comment without its slashes, and a second list
        // starts where the headword book appears again before the next part of speech.
        assertEquals("<ol><!--[b\u028Ak]--> <i>noun</i> <li>1a written work " + ITEM
                        + "2a division </ol><br><ol>book (2) <i>verb</i> <li>1to reserve</ol>",
                DictExplainUtil.parseExplanation_enen2("book", entry));
    }

    @Test
    public void otherLanguagesGetBoldNumberedItemsAsAList() {
        assertEquals("<!--[abc]--> <ol><li> first " + ITEM + " second</li></ol>",
                DictExplainUtil.parseExplanation_common(":\u21F3:abc\u21F3 \u21F11\u21F1 first \u21F12\u21F1 second"));
        assertEquals("<!--[abc]--> <ol><li> eins " + ITEM + " zwei</li></ol>",
                DictExplainUtil.parseExplanation_ende("\u21F3abc\u21F3 \u21F11.\u21F1 eins \u21F12.\u21F1 zwei"));
    }

    /**
     * The timeout makes a marker search that never ends fail instead of hanging the run.
     */
    @Test(timeout = 5000)
    public void phoneticIsTakenBetweenItsMarkers() {
        assertEquals("[/b\u00E6\u014Bk/]", DictExplainUtil.getPhonetic("x \u21F3/b\u00E6\u014Bk/\u21F3 y"));
        assertEquals("", DictExplainUtil.getPhonetic("no phonetic"));
        assertEquals("[b\u00E6\u014Bk]", DictExplainUtil.getPhoneticNew("x \u21F3/b\u00E6\u014Bk/\u21F3 y"));
        // Without slashes inside, getPhoneticNew returns the marked span as it is, markers
        // included.
        assertEquals("\u21F3abc\u21F3", DictExplainUtil.getPhoneticNew("x \u21F3abc\u21F3 y"));
    }

    @Test
    public void japaneseEntryMayEndRightAfterAnItemMarker() {
        assertEquals("x <ol><li></li></ol>", DictExplainUtil.parseExplanation_enja("x \u21F11\u21F1"));
        assertEquals("x <ol><li>a </li></ol><ol><li></li></ol>",
                DictExplainUtil.parseExplanation_enja("x \u21F11\u21F1a \u21F12\u21F1"));
    }
}
