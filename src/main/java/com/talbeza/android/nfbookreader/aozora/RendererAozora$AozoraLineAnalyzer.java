/*
 * Turns one line of Aozora Bunko style text with HTML-like tags into display text plus tables
 * keyed by output position: spans for ruby, inline images and links, decoration ranges such as
 * emphasis dots, bold and tate-chu-yoko, font attribute marks, and per-line flags for images, page
 * breaks, indents and colors. analyze drives each line in four steps. It resets the per-line state
 * and runs stripMarkup as a first pass that converts symbols and ※［＃…］ notations while copying
 * other markup through. It then scans that result, consuming tags, rubies and annotations through
 * processTag, parseRuby and parseTargetAnnotation and recording automatic tate-chu-yoko runs, and
 * finally fixes ruby base starts with runAdjust. The static accessors read these tables
 * afterwards, until the next analyze call replaces them, while block indent state and the owner's
 * font attribute stack carry over from line to line.
 */
package com.talbeza.android.nfbookreader.aozora;

import android.graphics.Color;

import com.talbeza.android.nfbookreader.ImageScrollDirectionType;
import com.talbeza.android.nfbookreader.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One analyzer is reused line after line: each analyze call replaces the per-line tables, but the
 * block indent fields and the owner's attribute stack are kept, so a line's result depends on the
 * lines analyzed before it.
 */
public class RendererAozora$AozoraLineAnalyzer
{
    /**
     * Block indent in characters, parsed from full-width digits; it stays set across analyze calls
     * until an end-of-indent annotation or the one-line marker clears it.
     */
    int blockIndent;
    /**
     * -1 means no hanging indent, -2 marks an indent for the current line only that analyze clears
     * at the start of the next line, and a non-negative value is the wrap indent of a hanging
     * block.
     */
    int blockHangingIndent;
    
    // ｜で親文字を指定したルビ用の正規表現パターン
    final Pattern rubyWithBarPattern = Pattern.compile("｜(.*?)《(.+?)》");
    
    // ルビ（文字修飾）用の正規表現パターン
    private final Pattern rubyPattern = Pattern.compile("《(.+?)》");
    
    // ※［＃…］形式の外字注記用の正規表現パターン
    private final Pattern emphasisPattern = Pattern.compile("※［＃(.+?)］");
    
    // ［＃…］形式の注記用の正規表現パターン
    private final Pattern annotationPattern = Pattern.compile("［＃(.+?)］");
    
    // ［＃「…」は…］形式の注記の正規表現パターン
    private final Pattern targetAnnotationPattern = Pattern.compile("［＃「(.+?)」[はに](.+?)］");
    
    // 画像ファイル名（PNG/JPEGのみ対応）の正規表現パターン（付加注記用）
    private final Pattern imageFilePattern = Pattern.compile("（(.+?\\.([Pp][Nn][Gg]|[Jj][Pp][Gg]|[Jj][Pp][Ee][Gg]))）");
    
    // 改ページ、改丁、改頁、改段のパターン（付加注記用）
    private final Pattern pageBreakPattern = Pattern.compile("(改ページ|改丁|改頁|改段)");
    
    // <PBR>タグの正規表現パターン
    private final Pattern pbrPattern = Pattern.compile("<[Pp][Bb][Rr] */*>");
    
    // 「～」の位置を示す正規表現パターン（付加注記用）
    private final Pattern quotedTargetPattern = Pattern.compile("「(.+)」[はに](.+?)］");
    
    // 半角の数値文字用の正規表現パターン
    private final Pattern digitsPattern = Pattern.compile("([0123456789-]+).*");
    
    // 面区点番号（n-n-n）の正規表現パターン
    private final Pattern datePattern = Pattern.compile("([0123456789]+)-([0123456789]+)-([0123456789]+)");
    
    // 「…字下げ」の正規表現パターン
    private final Pattern indentPattern = Pattern.compile("([１２３４５６７８９０]+)字下げ");
    
    // 「ここから…字下げ」の正規表現パターン
    private final Pattern blockIndentPattern = Pattern.compile("ここから([１２３４５６７８９０]+?)字下げ");
    
    // 「ここから…字下げ、折り返して…字下げ」の正規表現パターン
    private final Pattern blockHangingIndentPattern = Pattern.compile("ここから([１２３４５６７８９０]+?)字下げ、折り返して([１２３４５６７８９０]+?)字下げ");
    
    // 「ここから改行天付き、折り返して…字下げ」の正規表現パターン
    private final Pattern hangingIndentPattern = Pattern.compile("ここから改行天付き、折り返して([１２３４５６７８９０]+?)字下げ");
    
    // 「地から…字上げ」の正規表現パターン
    private final Pattern raisePattern = Pattern.compile("地から([１２３４５６７８９０]+?)字上げ");
    
    // ＜font＞タグの正規表現パターン
    private final Pattern fontOpenPattern = Pattern.compile("<[Ff][Oo][Nn][Tt]\\b.*?>");
    
    // カラー指定の正規表現パターン
    private final Pattern fontColorPattern = Pattern.compile("\\b[Cc][Oo][Ll][Oo][Rr]=\"#([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})\"");
    
    // フォントサイズの正規表現パターン
    private final Pattern fontSizePattern = Pattern.compile("\\b[Ss][Ii][Zz][Ee]=\"([0-9]{1,9})%\"");
    
    // フォント種類（ゴシックまたは明朝）の正規表現パターン
    private final Pattern fontFacePattern = Pattern.compile("\\b[Ff][Aa][Cc][Ee]=\"(.*?)\"");
    
    // フォントの種類の判別用
    private final Pattern minchoPattern = Pattern.compile("(明朝|モリサワ[ \t]*リュウミンR-KL)");
    /**
     * Checked only when the mincho pattern fails, so a face naming both gives MINCHO, and a face
     * matching neither gives UNKNOWN.
     */
    private final Pattern gothicPattern = Pattern.compile("(ゴシック|モリサワ[ \t]*新ゴ[ \t]*R)");
    
    // ＜/font＞タグ閉じの正規表現パターン
    private final Pattern fontClosePattern = Pattern.compile("</[Ff][Oo][Nn][Tt]>");
    
    // ＜idx＞タグの正規表現パターン
    private final Pattern captionIndexPattern = Pattern.compile("<[Ii][Dd][Xx][ \t]+?[Cc][Aa][Pp][Tt][Ii][Oo][Nn]=\"(.+?)\"[ \t]*?>");
    
    // ＜img＞タグの正規表現パターン
    private final Pattern imgPattern = Pattern.compile("<[Ii][Mm][Gg][ \t]+?(.+?)>");
    
    // 画像ファイルパスのパターン
    private final Pattern srcPattern = Pattern.compile("[Ss][Rr][Cc]=\"(.+?)\"");
    
    // 幅属性のパターン
    private final Pattern widthPattern = Pattern.compile("[Ww][Ii][Dd][Tt][Hh]=\"([0123456789]+)([%]*)\"");
    
    // 高さ属性のパターン
    private final Pattern heightPattern = Pattern.compile("[Hh][Ee][Ii][Gg][Hh][Tt]=\"([0123456789]+)([%]*)\"");
            
    // SCROLL属性のパターン
    private final Pattern scrollPattern = Pattern.compile("[Ss][Cc][Rr][Oo][Ll]{2}=\"(.+?)\"");
            
    // DIRECTION属性のパターン
    private final Pattern directionPattern = Pattern.compile("[Dd][Ii][Rr][Ee][Cc][Tt][Ii][Oo][Nn]=\"(.+?)\"");
            
    // BACKGROUND属性のパターン
    private final Pattern backgroundPattern = Pattern.compile("[ \t][Bb][Aa][Cc][Kk][Gg][Rr][Oo][Uu][Nn][Dd]");
            
    // NOSPREAD属性のパターン
    private final Pattern nospreadPattern = Pattern.compile("[ \t][Nn][Oo][Ss][Pp][Rr][Ee][Aa][Dd]");

    // ALIGN属性のパターン
    private final Pattern alignPattern = Pattern.compile("[Aa][Ll][Ii][Gg][Nn]=\"(.+?)\"");

    // CAPTION属性のパターン
    private final Pattern captionAttrPattern = Pattern.compile("[Cc][Aa][Pp][Tt][Ii][Oo][Nn]=\"(.+?)\"");

    // ＜hr＞タグの正規表現パターン
    private final Pattern hrPattern = Pattern.compile("<[Hh][Rr][ \t]+?[Ww][Ii][Dd][Tt][Hh]=\"([0123456789]+?)%\"[ \t]*?>");
    
    // 文字色、背景色の同時指定
    private final Pattern fontColorBgPattern = Pattern.compile("<[Ff][Oo][Nn][Tt][ \t]+?[Ff][Gg][Cc][Oo][Ll][Oo][Rr]=\"#([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})\".+?[Bb][Gg][Cc][Oo][Ll][Oo][Rr]=\"#([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})([0-9A-Fa-f]{2})\"[ \t]+?[Bb][Aa][Cc][Kk][Gg][Rr][Oo][Uu][Nn][Dd][ \t]*?>");
    
    // a タグ (参照・リンク) の正規表現パターン
    private final Pattern anchorPattern = Pattern.compile("<[Aa][ \t]+?([Ii][Dd]|[Hh][Rr][Ee][Ff])=\"(.+?)\"[ \t]*?>");
    
    // a タグ (参照・リンク) の正規表現パターン(属性が2つあるタグの場合)
    private final Pattern anchorTwoAttrPattern = Pattern.compile("<[Aa][ \t]+?([Ii][Dd]|[Hh][Rr][Ee][Ff])=\"(.+?)\"[ \t]+?([Ii][Dd]|[Hh][Rr][Ee][Ff])=\"(.+?)\"[ \t]*?>");

    // a タグ (参照・リンク) の終了部分の正規表現パターン
    private final Pattern anchorClosePattern = Pattern.compile("</[Aa]>");
    
	// 文字の自動縦中横の正規表現パターン
    private final Pattern autoTateyokoPattern = Pattern.compile("<[Aa][Uu][Tt][Oo][Tt][Aa][Tt][Ee][Yy][Oo][Kk][Oo][ \t]+?[Vv][Aa][Ll][Uu][Ee]=\"(.+?)\"[ \t]*?>");
    
    // プレビュータグの正規表現パターン
    private final Pattern previewPattern = Pattern.compile("<[Pp][Rr][Ee][Vv][Ii][Ee][Ww][ \t]+?(([Ii][Dd]=\"(.+?)\"[ \t]*?)|([Pp][Rr][Ee][Vv][Ii][Ee][Ww][Oo][Nn][Ll][Yy][ \t]*?)){1,2}>");
    /**
     * Both are applied only inside the span of a matched preview tag, to pull out the id value and
     * to count previewonly words.
     */
    private final Pattern idPattern = Pattern.compile("[Ii][Dd]=\"(.+?)\"");
    private final Pattern previewOnlyPattern = Pattern.compile("[Pp][Rr][Ee][Vv][Ii][Ee][Ww][Oo][Nn][Ll][Yy]");
    
    // プレビュータグ閉じの正規表現パターン
    private final Pattern previewClosePattern = Pattern.compile("</[Pp][Rr][Ee][Vv][Ii][Ee][Ww]>");
    
    // headlineタグの正規表現パターン
    private final Pattern headlinePattern = Pattern.compile("<[Hh][Ee][Aa][Dd][Ll][Ii][Nn][Ee][ \t]+?[Nn][Aa][Mm][Ee]=\"(.*?)\"(.*?)>");
    
    // 記号の置き換えなどの設定を持つ描画処理クラスへの参照
    final RendererAozora renderer;

    // 描画処理クラスへの参照
    RendererAozora owner;
    
    // fontタグで変更された文字属性の記録
    ArrayList<RendererAozora$AozoraAttributeMark> marks;
    // 出力位置に付く情報（種類 0:ルビ 1:画像 2:リンク）
    ArrayList<Integer> starts;
    /**
     * ends, texts and kinds are parallel to starts: entry i of all four lists describes one span,
     * so they are always appended together.
     */
    ArrayList<Integer> ends;
    ArrayList<String> texts;
    ArrayList<Integer> kinds;
    // 文字範囲の装飾（種類 0:縦中横 1:白丸傍点 2:丸傍点 3:傍点 4:傍線 5:太字 6:リンク）
    ArrayList<Integer> rangeStarts;
    /**
     * rangeEnds and rangeKinds are parallel to rangeStarts; an end of -1 marks a link range still
     * waiting for its closing tag.
     */
    ArrayList<Integer> rangeEnds;
    ArrayList<Integer> rangeKinds;
    // aタグのid属性の値
    ArrayList<String> otherValues;
    
    // 挿絵画像のファイル名をいったん格納するフィールド
    String imageSrc;

    // 各フラグ
    // trueなら各属性を有効にする
    // falseなら各属性を無効にする
    boolean applyEffects;

    // 注記とタグを処理した後の行の文字列
    String lineText;

    // 画像スクロール属性
    ImageScrollType scrollType;

    // 画像スクロール方向属性
    ImageScrollDirectionType scrollDirection;
    
    // 背景パターン画像
    String backgroundSrc;
    
    // 改ページフラグ
    boolean pageBreak;
    
    // 中央揃えフラグ
    boolean centerPage;

    // headlineタグから指定された見出しの名前をいったん格納するフィールド
    String headlineName;

    // headlineタグにnopagenumが指定されていたかどうか
    boolean noPageNumber;

    // trueならidxタグの見出しを登録しない
    boolean skipIndexCaption;

    // 挿絵の画像の幅・高さ
    int imageWidth;
    /**
     * For imageWidth and imageHeight, 0 means the attribute was absent, a positive value comes
     * from a plain number, and a negative value holds a percentage, e.g. width="50%" is stored as
     * -50.
     */
    int imageHeight;

    // 複数ページに跨る画像を見開き表示しないフラグ
    boolean noSpread;

    // 画像配置
    FigureLayout.FigureAlign figureAlign;
    
    // キャプションのFontType
    RendererAozora$FontType captionFontType;
    
    // キャプション
    String caption;
    // キャプションのサイズ
    int captionSize;
    // 文字色
    int fontColor;
    // 文字色変更フラグ(trueなら変更されている)
    boolean hasFontColor;

    /**
     * Taken from the top of the attribute stack when the img has a caption, otherwise from the
     * DEFAULT mark.
     */
    int captionColor;
    
    // ページの背景色
    int backgroundColor;
    // 色変更フラグ
    boolean hasBackgroundColor;

    // 地からの字上げ量（0は地付き、-1は指定なし）
    int bottomRaise;
    
    // hrタグによる区切り線の幅(%)(-1は指定なし)
    int hrWidthPercent;

    /**
     * Hand-off from parseAnnotationBody and parseEmphasis to stripMarkup: the text that stands in
     * for a ※［＃…］ notation, set back to null by stripMarkup once appended.
     */
    private String pendingReplacement;
	// ブロック字下げ解除を1つの行が終わるまで表示を遅らせる
    boolean deferredBlockReset;

    /**
     * renderer supplies the conversion switches, strictMode and the context for the JIS table;
     * owner supplies the attribute stack, index, preview and auto tate-chu-yoko hooks. The
     * per-line lists are not created here, so analyze has to run before any static accessor reads
     * them.
     */
    public RendererAozora$AozoraLineAnalyzer(RendererAozora renderer, RendererAozora owner)
    {
        this.renderer = renderer;
        applyEffects = true;
        lineText = null;
        pendingReplacement = null;
        blockIndent = 0;
        // Starts with no block indent and no hanging indent, the same state an end-of-indent
        // annotation restores.
        blockHangingIndent = -1;
        bottomRaise = -1;
        hrWidthPercent = -1;
        deferredBlockReset = false;
        scrollType = ImageScrollType.NOT_SCROLL;
        scrollDirection = ImageScrollDirectionType.NOT_SCROLL;
        this.owner = owner;
    }
    
    /* runAdjust: 《の直前で同じ字種が続く範囲をルビの親文字とみなし、
       その開始位置を出力位置で返す。 */
    static int runAdjust(String text, int caretIndex, int caretOutPos)
    {
        // Example: with caretIndex 6, where characters 4 and 5 share a class and character 3 does
        // not, the walk sets runStart to 4, runLen is 2 and the result is caretOutPos - 2. analyze
        // only calls this when the ruby end is at least 1, so some character precedes 《.
        int baseStart = caretIndex - 1; // 《の直前の文字
        // The class of the character just before 《 is the one the run keeps, and it is passed as
        // context when each earlier character is classified.
        int cls = RendererAozora.getCharClass(text.charAt(baseStart), 0);
        int runStart = baseStart;
        // Stops at index 0 or at the first character of another class, so runStart ends as the
        // leftmost index of the unbroken run.
        for (; baseStart > 0;) {
            int cls2 = RendererAozora.getCharClass(text.charAt(--baseStart), cls);
            if (cls2 != cls)
                break;
            runStart = baseStart;
        }

        /* 親文字の文字数 */
        int runLen = caretIndex - runStart;
        // The run length in source characters is subtracted from the output position of 《 to give
        // the base start as an output position.
        return caretOutPos - runLen;
    }

    /**
     * Records a ruby span of kind 0 whose end is the output position of 《 and whose text is the
     * reading inside 《》. Returns the source characters consumed, or 0 when no 《…》 starts exactly
     * at absoluteIndex, in which case the caller outputs the character.
     */
    private int parseRuby(String text, int absoluteIndex, int outPos, int runStart)
    {
        int length = 0;
        Matcher m = rubyPattern.matcher(text);
        // find from absoluteIndex plus the start check anchors the match here; a 《…》 further along
        // the line is not taken.
        if (m.find(absoluteIndex) && m.start(0) == absoluteIndex) {
            // 親文字が未確定のときは《の位置を負の値で残す
            if (runStart < 0)
                starts.add(-absoluteIndex);
            else
                starts.add(runStart);
            // The start stored for a ruby without ｜ is -absoluteIndex; analyze replaces it through
            // runAdjust after the whole line has been scanned.
            ends.add(outPos);
            texts.add(m.group(1));
            kinds.add(0);
            length = m.end(0) - m.start(0);
        }
        return length;
    }

    /* parseTargetAnnotation: ［＃…］形式の注記の解析 */
    private int parseTargetAnnotation(String text, int index, int pos, boolean convert) throws IOException
    {
        int length;
        Matcher m = targetAnnotationPattern.matcher(text);
        // The 「…」は/に form is tried first, then the generic ［＃…］ form, and 0 is returned when
        // neither starts at index. With convert true only the length is reported, so stripMarkup
        // copies the annotation unchanged for analyze to handle.
        if (m.find(index) && m.start() == index) {
            length = m.end() - m.start();
            if (!convert)
                parseAnnotationBody(text, index, length, pos, false);
        } else {
            m = annotationPattern.matcher(text);
            if (m.find(index) && m.start() == index) {
                length = m.end() - m.start();
                if (!convert)
                    parseAnnotationBody(text, index, length, pos, false);
            } else {
                length = 0;
            }
        }
        return length;
    }

    /**
     * Tries the tag patterns in a fixed order and returns the length of the first tag starting at
     * index, or 0 when none does. With outputFlag true no state changes and only the length is
     * returned; with false the tag takes effect. When reached through processTag from analyze,
     * lineNumber holds the current output position and indent holds the line index.
     */
    private int parseTag(String text, int index, int lineNumber, boolean outputFlag, int indent)
    {
        int length = 0;
        Matcher m;
        // Tested before the plain font tag because fontOpenPattern also matches this
        // fgcolor/bgcolor/background form; this form sets line-level colors and pushes no
        // attribute mark. Example: fgcolor="#FF8000" gives Color.rgb(255, 128, 0).
        m = fontColorBgPattern.matcher(text);
        if (m.find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                fontColor = Color.rgb(Integer.parseInt(m.group(1), 16), Integer.parseInt(m.group(2), 16), Integer.parseInt(m.group(3), 16));
                hasFontColor = true;
                backgroundColor = Color.rgb(Integer.parseInt(m.group(4), 16), Integer.parseInt(m.group(5), 16), Integer.parseInt(m.group(6), 16));
                hasBackgroundColor = true;
                length = m.end(0) - m.start(0);
            }
        }
        else if ((m = fontOpenPattern.matcher(text)).find(index) && m.start() == index) {
            // The new mark starts as a copy of the current stack top and only attributes found in
            // this tag override it, so a nested font tag inherits whatever it does not set.
            length = m.end() - m.start();
            if (outputFlag) return length;
            /* Build new AozoraAttributeMark based on current state with modifications */
            RendererAozora$AozoraAttributeMark current = RendererAozora$AozoraAttributeStack.peek(owner.attributeStack);
            RendererAozora$FontType font = current.fontType;
            int color = current.color;
            boolean hasColor = current.hasColor;
            int size = current.size;

            /* fontColorPattern match in region */
            Matcher colorMatcher = fontColorPattern.matcher(text);
            // The region keeps the search inside this tag, so attributes of later tags on the line
            // are not picked up.
            colorMatcher.region(m.start(), m.end());
            if (colorMatcher.find()) {
                color = Color.rgb(Integer.parseInt(colorMatcher.group(1), 16),
                                  Integer.parseInt(colorMatcher.group(2), 16),
                                  Integer.parseInt(colorMatcher.group(3), 16));
                hasColor = true;
            }

            /* fontSizePattern match in region */
            Matcher sizeMatcher = fontSizePattern.matcher(text);
            sizeMatcher.region(m.start(), m.end());
            if (sizeMatcher.find()) {
                // size="80%" gives 80; the pattern accepts at most nine digits.
                size = Integer.parseInt(sizeMatcher.group(1));
            }

            /* fontFacePattern match in region */
            Matcher faceMatcher = fontFacePattern.matcher(text);
            faceMatcher.region(m.start(), m.end());
            if (faceMatcher.find()) {
                String faceStr = faceMatcher.group(1);
                // A face attribute naming neither kind of face gives UNKNOWN instead of keeping
                // the inherited face.
                font = RendererAozora$FontType.UNKNOWN;
                /* Check minchoPattern */
                if (minchoPattern.matcher(faceStr).find()) {
                    font = RendererAozora$FontType.MINCHO;
                } else if (gothicPattern.matcher(faceStr).find()) {
                    font = RendererAozora$FontType.GOTHIC;
                }
            }

            /* Create AozoraAttributeMark and add to stack + marks */
            RendererAozora$AozoraAttributeMark newMark = new RendererAozora$AozoraAttributeMark(lineNumber, font, color, hasColor, size);
            // Pushed before pushAttributeMark, which reads the stack top, so the recorded mark is
            // the new state.
            RendererAozora$AozoraAttributeStack.push(owner.attributeStack, newMark);
            pushAttributeMark(lineNumber);
        }
        else if ((m = fontClosePattern.matcher(text)).find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                // Popping restores the enclosing attributes, and that state is recorded at this
                // position so text after the closing tag reverts.
                RendererAozora$AozoraAttributeStack.pop(owner.attributeStack);
                pushAttributeMark(lineNumber);
                length = m.end(0) - m.start(0);
            }
        }
        else if ((m = captionIndexPattern.matcher(text)).find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                String caption = m.group(1);
                // An index entry is added only when effects are on and idx captions are not
                // suppressed; through processTag, indent here is the line index.
                if (applyEffects && !skipIndexCaption) {
                    owner.addIndex(indent, caption);
                }
                length = m.end(0) - m.start(0);
            }
        }
        else if ((m = imgPattern.matcher(text)).find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                length = m.end(0) - m.start(0);
                String attributes = m.group(1);
                String src = null;
                Matcher srcMather = srcPattern.matcher(attributes);
                if (srcMather.find()) 
                    src = srcMather.group(1);

                // An img with the background attribute only sets backgroundSrc; none of the figure
                // fields below change for it.
                if (backgroundPattern.matcher(attributes).find()) {
                    backgroundSrc = src;
                } else {
                    String caption;
                    boolean isNoSpread = false;
                    if (nospreadPattern.matcher(attributes).find())
                        isNoSpread = true;
                    
                    int width = 0;
                    Matcher widthMather = widthPattern.matcher(attributes);
                    if (widthMather.find()) {
                        // A trailing % turns the value negative: width="50%" becomes -50 while
                        // width="300" stays 300, and a missing width stays 0.
                        width = Integer.parseInt(widthMather.group(1));
                        if (widthMather.group(2).length() > 0)
                            width *= -1;
                    }

                    int height = 0;
                    Matcher heightMather = heightPattern.matcher(attributes);
                    if (heightMather.find()) {
                        height = Integer.parseInt(heightMather.group(1));
                        if (heightMather.group(2).length() > 0)
                            height *= -1;
                    }

                    // Values other than the listed words fall back to NOT_SCROLL; direction and
                    // align below fall back the same way.
                    ImageScrollType scrollType = ImageScrollType.NOT_SCROLL;
                    Matcher scrollMather = scrollPattern.matcher(text);
                    if (scrollMather.find()) {
                        String scroll = scrollMather.group(1);
                        if (scroll.equalsIgnoreCase("landscape"))
                            scrollType = ImageScrollType.LANDSCAPE;
                        else if (scroll.equalsIgnoreCase("portrait"))
                            scrollType = ImageScrollType.PORTRAIT;
                        else if (scroll.equalsIgnoreCase("both"))
                            scrollType = ImageScrollType.BOTH;
                    }

                    ImageScrollDirectionType scrollDirection = ImageScrollDirectionType.NOT_SCROLL;
                    Matcher directionMather = directionPattern.matcher(text);
                    if (directionMather.find()) {
                        String direction = directionMather.group(1);
                        if (direction.equalsIgnoreCase("horizontal"))
                            scrollDirection = ImageScrollDirectionType.HORIZONTAL;
                        else if (direction.equalsIgnoreCase("vertical"))
                            scrollDirection = ImageScrollDirectionType.VERTICAL;
                    }

                    FigureLayout.FigureAlign align = FigureLayout.FigureAlign.NORMAL;
                    Matcher alignMather = alignPattern.matcher(text);
                    if (alignMather.find()) {
                        String alignString = alignMather.group(1);
                        if (alignString.equalsIgnoreCase("left"))
                            align = FigureLayout.FigureAlign.LEFT;
                        else if (alignString.equalsIgnoreCase("right"))
                            align = FigureLayout.FigureAlign.RIGHT;
                    }

                    caption = null;
                    Matcher captionMather = captionAttrPattern.matcher(text);
                    if (captionMather.find()) {
                        caption = captionMather.group(1);
                    }
                    this.figureAlign = align;
                    imageSrc = src;
                    imageWidth = width;
                    imageHeight = height;
                    noSpread = isNoSpread;
                    this.scrollType = scrollType;
                    this.scrollDirection = scrollDirection;

                    if (caption != null) {
                        this.caption = caption;
                        // Identity comparison: when the stack top is the DEFAULT mark itself the
                        // caption uses size 65, otherwise the size of the current top.
                        if (RendererAozora$AozoraAttributeStack.peek(owner.attributeStack) == RendererAozora$AozoraAttributeMark.DEFAULT) {
                            captionSize = 65; /* 既定の文字属性のときは65にする */
                        } else {
                            captionSize = RendererAozora$AozoraAttributeStack.peek(owner.attributeStack).size;
                        }
                        captionColor = RendererAozora$AozoraAttributeStack.peek(owner.attributeStack).color;
                        captionFontType = RendererAozora$AozoraAttributeStack.peek(owner.attributeStack).fontType;
                    } else {
                        this.caption = null;
                        captionSize = 65;
                        captionColor = RendererAozora$AozoraAttributeMark.DEFAULT.color;
                        captionFontType = RendererAozora$AozoraAttributeMark.DEFAULT.fontType;
                    }
                }
            }
        }
        else if ((m = hrPattern.matcher(text)).find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                int hrWidthPercent = Integer.parseInt(m.group(1));
                // Clamped to 0..100, e.g. width="150%" is stored as 100; the field stays -1 on
                // lines without an hr tag.
                if (hrWidthPercent > 100)
                    hrWidthPercent = 100;
                else if (hrWidthPercent < 0)
                    hrWidthPercent = 0;
                this.hrWidthPercent = hrWidthPercent;
                length = m.end(0) - m.start(0);
            }
        }
        else if ((m = anchorTwoAttrPattern.matcher(text)).find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                // Each attribute is handled on its own, so an a tag carrying both id and href
                // records both a link span and an id.
                String attrName = m.group(1);
                if (attrName.toLowerCase().equals("href")) {
                    String target = m.group(2);
                    // A link span (kind 2) and a link range (kind 6) open here with end -1, filled
                    // in by the matching </a>. Links are recorded even when applyEffects is false,
                    // while ids are only kept when it is true.
                    starts.add(lineNumber);
                    ends.add(-1);
                    texts.add(target);
                    kinds.add(2);
                    rangeStarts.add(lineNumber);
                    rangeEnds.add(-1);
                    rangeKinds.add(6);
                } else {
                    String target = m.group(2);
                    if (applyEffects)
                        otherValues.add(target);
                }

                attrName = m.group(3);
                if (attrName.toLowerCase().equals("href")) {
                    String target = m.group(4);
                    starts.add(lineNumber);
                    ends.add(-1);
                    texts.add(target);
                    kinds.add(2);
                    rangeStarts.add(lineNumber);
                    rangeEnds.add(-1);
                    rangeKinds.add(6);
                } else {
                    String target = m.group(4);
                    if (applyEffects)
                        otherValues.add(target);
                }
                length = m.end(0) - m.start(0);
            }
        }
        else if ((m = anchorPattern.matcher(text)).find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                // Same handling as the two-attribute form, for a tag with a single id or href.
                String attrName = m.group(1);
                if (attrName.toLowerCase().equals("href")) {
                    String target = m.group(2);
                    starts.add(lineNumber);
                    ends.add(-1);
                    texts.add(target);
                    kinds.add(2);
                    rangeStarts.add(lineNumber);
                    rangeEnds.add(-1);
                    rangeKinds.add(6);
                } else {
                    String target = m.group(2);
                    if (applyEffects)
                        otherValues.add(target);
                }
                length = m.end(0) - m.start(0);
            }
        }
        else if ((m = anchorClosePattern.matcher(text)).find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                // Searches backwards so the most recently opened link without an end is closed;
                // with no open link nothing changes. Example: <a href="x"> at output 4 and </a> at
                // output 7 give a span and a range of [4, 7).
                for (int i = starts.size() - 1; i >= 0; --i) {
                    if (kinds.get(i) == 2 && ends.get(i) < 0) {
                        ends.set(i, lineNumber);
                        break;
                    }
                }
                for (int i = rangeEnds.size() - 1; i >= 0; --i) {
                    if (rangeKinds.get(i) == 6 && rangeEnds.get(i) < 0) {
                        rangeEnds.set(i, lineNumber);
                        break;
                    }
                } 
                length = m.end(0) - m.start(0);
                return length;
            }
        }
        else if ((m = previewPattern.matcher(text)).find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                String id = null;
                // Searches only inside the matched tag; idMatcher keeps its match so its group
                // bounds can be used below.
                Matcher idMatcher = idPattern.matcher(text).region(m.start(0), m.end(0));
                if (idMatcher.find()) {
                    id = idMatcher.group(1);
                }

                boolean previewOnly = false;
                
                Matcher xonlyMatcher = previewOnlyPattern.matcher(text).region(m.start(0), m.end(0));
                int previewCount = 0;
                while(xonlyMatcher.find()) {
                    previewCount++;
                }
                if (previewCount > 0) {
                    if (id != null) {
                        // Occurrences of previewonly inside the id value are subtracted, so
                        // id="previewonly1" alone does not turn on preview-only mode.
                        xonlyMatcher = previewOnlyPattern.matcher(text).region(idMatcher.start(1), idMatcher.end(1));
                        int idInnerCount = 0;
                        while(xonlyMatcher.find()) {
                            idInnerCount++;
                        }
                        previewCount -= idInnerCount;
                        if (previewCount > 0) {
                            previewOnly = true;
                        }
                    } else {
                        previewOnly = true;
                    }
                }

                // A preview tag with neither an id nor a real previewonly flag is only logged;
                // otherwise the owner's preview starts, and only when effects are on.
                if (id == null && previewOnly == false) {
                    Log.warn("error preview tag is found. the tag has not previewonly and id attribute");
                } else {
                    if (applyEffects) owner.startPreview(id, previewOnly);
                }
                length = m.end(0) - m.start(0);
            }
        }
        else if ((m = previewClosePattern.matcher(text)).find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                if (applyEffects) owner.endPreview();
                length = m.end(0) - m.start(0);
            }
        }
        else if ((m = headlinePattern.matcher(text)).find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                String name = m.group(1);
                // nopagenum is looked for anywhere in the rest of the tag after the name
                // attribute.
                if (m.group(2).indexOf("nopagenum") >= 0) {
                    noPageNumber = true;
                } else {
                    noPageNumber = false;
                }
                headlineName = name;
                length = m.end(0) - m.start(0);
            }
        }
        else if ((m = autoTateyokoPattern.matcher(text)).find(index) && m.start(0) == index) {
            if (outputFlag) {
                length = m.end(0) - m.start(0);
            } else {
                if (applyEffects) {
                    // The value is parsed as the auto tate-chu-yoko run length and handed to the
                    // owner under the line index.
                    int beterenSize = Integer.parseInt(m.group(1));
                    owner.setAutoTateChuYoko(indent, beterenSize);
                }
                length = m.end(0) - m.start(0);
            }
        }
        else if ((m = pbrPattern.matcher(text)).find(index) && m.start(0) == index) {
            // A <PBR> forces a page break only in the renderer's strict mode; otherwise it is
            // consumed with no effect.
            if (!outputFlag && applyEffects) {
                if (renderer.strictMode) {
                    pageBreak = true;
                }
            }
            length = m.end(0) - m.start(0);
        }
        return length;
    }

    /**
     * Scans every mark and keeps the last one whose position equals position, so a later change at
     * the same output position wins; returns null when none matches.
     */
    static RendererAozora$AozoraAttributeMark markAt(RendererAozora$AozoraLineAnalyzer analyzer, int position)
    {
        int size = analyzer.marks.size();
        RendererAozora$AozoraAttributeMark found = null;
        for (int index = 0; index < size; index++) {
            RendererAozora$AozoraAttributeMark mark = analyzer.marks.get(index);
            if (mark.position == position)
                found = mark;
        }
        return found;
    }

    /**
     * Produces the display text of one line and fills the span, range and mark tables for it; the
     * static accessors read these tables until the next call.
     */
    static String analyze(RendererAozora$AozoraLineAnalyzer analyzer, String line, int lineIndex) throws IOException
    {
        // The tables are recreated before stripMarkup runs because its ※［＃…］ handling already
        // appends inline image spans to starts, ends, texts and kinds.
        analyzer.starts = new ArrayList<>();
        analyzer.ends = new ArrayList<>();
        analyzer.texts = new ArrayList<>();
        analyzer.kinds = new ArrayList<>();
        analyzer.rangeStarts = new ArrayList<>();
        analyzer.rangeEnds = new ArrayList<>();
        analyzer.rangeKinds = new ArrayList<>();
        analyzer.marks = new ArrayList<>();
        analyzer.otherValues = new ArrayList<>();
        analyzer.imageSrc = null;
        analyzer.backgroundSrc = null;
        analyzer.headlineName = null;
        analyzer.noPageNumber = false;
        analyzer.fontColor = -16777216; // 黒
        analyzer.hasFontColor = false;
        analyzer.backgroundColor = -1; // 白
        analyzer.hasBackgroundColor = false;
        analyzer.pageBreak = false;
        analyzer.centerPage = false;
        analyzer.bottomRaise = -1;
        // 1行だけの字下げや、前の行で予約された字下げ解除をここで戻す
        if (analyzer.blockHangingIndent < -1 || analyzer.deferredBlockReset) {
            // -2 comes only from a plain N字下げ annotation and deferredBlockReset only from an
            // end-of-indent annotation on a line that also opened the block, so both kinds of
            // indent still applied to the whole previous line.
            analyzer.blockIndent = 0;
            analyzer.blockHangingIndent = -1;
            analyzer.deferredBlockReset = false;
        }
        analyzer.hrWidthPercent = -1;
        // First pass: converts symbols and ※ notations but leaves tags, bar rubies and ［＃…］
        // annotations in the string so the loop below can act on them.
        String stripped = analyzer.stripMarkup(line, lineIndex);
        int length = stripped.length();
        int outPos = 0;
        StringBuilder builder = new StringBuilder();
        // Longest run of candidate characters that becomes tate-chu-yoko automatically, read once
        // for the whole line.
        int maxTateChuYoko = analyzer.owner.getAutoTateChuYoko(lineIndex);
        int index = 0;
        int runLength = 0;
        // Output position just after a ｜, or -1; outside strict mode a 《…》 is treated as ruby only
        // while this is set.
        int rubyStart = -1;
        while (index < length) {
            char c = stripped.charAt(index);
            int count;
            switch (c) {
                case '<':
                    count = analyzer.processTag(stripped, index, outPos, lineIndex);
                    break;
                case '《':
                    if (analyzer.owner.strictMode) {
                        // In the owner's strict mode every 《…》 becomes ruby; a start of -1 leaves
                        // the base to be found later by runAdjust.
                        count = analyzer.parseRuby(stripped, index, outPos, rubyStart);
                    } else if (rubyStart >= 0) {
                        count = analyzer.parseRuby(stripped, index, outPos, rubyStart);
                    } else {
                        // Outside strict mode a 《 with no preceding ｜ is output as an ordinary
                        // character.
                        count = 0;
                    }
                    // Reset after any 《, so one ｜ applies to one ruby only.
                    rubyStart = -1;
                    break;
                case '［':
                    count = analyzer.parseTargetAnnotation(stripped, index, outPos, false);
                    break;
                case '｜': {
                    Matcher m = analyzer.rubyWithBarPattern.matcher(stripped);
                    if (m.find(index) && m.start(0) == index) {
                        // Only the bar is consumed; the base text after it is output normally and
                        // its output start is remembered for the ruby.
                        count = 1;
                    } else {
                        count = 0;
                    }
                    if (count > 0) {
                        rubyStart = outPos;
                    }
                    break;
                }
                default:
                    count = 0;
                    break;
            }
            // Line terminators are consumed without output, a CR LF pair counting as two source
            // characters.
            if (c == '\r' && index + 1 < length && stripped.charAt(index + 1) == '\n') {
                count = 2;
            } else if (c == '\n' || c == '\r') {
                count = 1;
            }
            if (count > 0) {
                index += count;
                continue;
            }
            // 自動縦中横の対象になる文字の連続を記録する
            if (RendererAozora.isTateChuYokoCandidate(c) && c != '\r' && c != '\n') {
                // Example with a maximum of 2: in "12字" the run reaches 2 at '2', and at '字' the
                // range [outPos-2, outPos) = [0, 2) is added; in "123字" the run reaches 3 and no
                // range is made.
                runLength++;
                if (runLength <= maxTateChuYoko) {
                    char next = '\0';
                    if (index + 1 < length) {
                        next = stripped.charAt(index + 1);
                    }
                    // A run that ends at the end of the line or just before markup is closed here,
                    // since the else branch only fires on a following visible character.
                    if (index + 1 == length
                            || index + 1 < length && (next == '<' || next == '｜' || next == '《' || next == '［')) {
                        analyzer.rangeStarts.add(outPos - runLength + 1);
                        analyzer.rangeEnds.add(outPos + 1);
                        analyzer.rangeKinds.add(0);
                    }
                }
            } else {
                if (runLength > 0 && runLength <= maxTateChuYoko) {
                    analyzer.rangeStarts.add(outPos - runLength);
                    analyzer.rangeEnds.add(outPos);
                    analyzer.rangeKinds.add(0);
                }
                runLength = 0;
            }
            // Only characters that no markup consumed reach this point, and each one advances the
            // output position by one.
            builder.append(c);
            outPos++;
            index++;
        }
        analyzer.lineText = builder.toString();
        // 親文字が未確定のルビの開始位置を決める
        int size = analyzer.starts.size();
        // Ruby spans stored with a negative start get their base start now. A span whose end is
        // below 1 has no preceding output and starts at 0; otherwise runAdjust walks back from the
        // 《 at index -start.
        for (int i = 0; i < size; i++) {
            if (analyzer.starts.get(i) < 0) {
                if (analyzer.ends.get(i) - 1 < 0) {
                    analyzer.starts.set(i, 0);
                } else {
                    analyzer.starts.set(i, runAdjust(stripped, -analyzer.starts.get(i), analyzer.ends.get(i)));
                }
            }
        }
        return analyzer.lineText;
    }

    /**
     * Appends the current stack top to marks at the given position, copying it with the new
     * position when the top carries another one, so the mark on the stack keeps its own position.
     */
    private void pushAttributeMark(int lineNumber)
    {
        RendererAozora$AozoraAttributeMark currentState = RendererAozora$AozoraAttributeStack.peek(owner.attributeStack);
        RendererAozora$AozoraAttributeMark newState = currentState;
        if (lineNumber != newState.position)
            newState = new RendererAozora$AozoraAttributeMark(lineNumber, newState);
        marks.add(newState);
    }

    /* parseAnnotationBody: 注記本体の解析 */
    private void parseAnnotationBody(String text, int index, int len, int endIndex, boolean hasConvert) throws IOException
    {
        // Tries in order an image file name, a page break, page centering, a character code
        // lookup, block indent end and start, bottom alignment, and last the 「…」 target
        // decorations; after the lookup step matchGaiji serves as the flag that the annotation has
        // been handled.
        Matcher m = imageFilePattern.matcher(text);
        m.region(index, index + len);
        if (m.find()) {
            /* 画像ファイルの場合 */
            if (!hasConvert) {
                /* 挿絵として画像ファイル名を記録 */
                imageSrc = m.group(1);
            } else {
                // Inline image from a ※［＃…］ notation: a second file name in the same annotation is
                // joined with a comma. The span covers exactly the one output position at
                // endIndex, which the one-character space put in pendingReplacement fills.
                String fileName = m.group(1);
                if (m.find()) { fileName = String.format("%s,%s", fileName, m.group(1)); }

                starts.add(endIndex);
                ends.add(endIndex + 1);
                texts.add(fileName);
                kinds.add(1);

                /* インライン画像の種類に応じて本文に置く空白を決める */
                RendererAozora$InlineImageInfo inlineImgInfo = owner.getInlineImageInfo(fileName);
                // A half-width space stands in for horizontal images and a full-width space for
                // the others.
                boolean horizontal = owner.isHorizontalImage(inlineImgInfo);
                if (horizontal)
                    pendingReplacement = " ";
                else
                    pendingReplacement = "　";
            }
        } else {
            /* case 改ページ, 改丁, 改頁, 改段 */
            m = pageBreakPattern.matcher(text);
            m.region(index, index + len);
            if (m.find()) {
                pageBreak = true;
            } else if (text.indexOf("ページの左右中央", index) >= 0 && text.indexOf("ページの左右中央", index) < (index + len)) {
                centerPage = true;
            } else {
                /* 面区点番号の位置を探す */
                int offset = -1;
                // The code is read after 水準 when that word is found, otherwise from the first 1-
                // or 2-; it is used only if it lies inside this annotation.
                if ((offset = text.indexOf("水準", index)) >= 0) {
                    offset = offset + 2;
                } else if ((offset = text.indexOf("1-", index)) >= 0) {
                    /* nothing to do */
                } else if ((offset = text.indexOf("2-", index)) >= 0) {
                    /* nothing to do */
                }

                boolean matchGaiji = false;
                if (offset >= 0 && offset < (index + len)) {
                    Matcher m2 = digitsPattern.matcher(text);
                    // Takes the run of digits and hyphens starting at offset, e.g. 1-4-9.
                    m2.region(offset, index + len);
                    if (m2.find()) {
                        String jisCode = m2.group(1);
                        /* 面区点番号から Unicode を引く */
                        JISX0213UnicodeDB jisx0213DB = JISX0213UnicodeDB.getInstance(renderer.context);
                        ArrayList<Integer> alUnicode = jisx0213DB.findUnicodes(jisCode);
                        if (alUnicode.size() <= 0) {
                            /* 見つからない時は、ゼロ埋めした書式に揃えて引き直す */
                            m2 = datePattern.matcher(jisCode);
                            if (m2.find()) {
                                alUnicode = jisx0213DB.findUnicodes(String.format("%d-%02d-%02d",
                                    Integer.parseInt(m2.group(1)),
                                    Integer.parseInt(m2.group(2)),
                                    Integer.parseInt(m2.group(3))));
                                if (alUnicode.size() <= 0) {
                                    matchGaiji = false;
                                } else {
                                    matchGaiji = true;
                                }
                            } else {
                                matchGaiji = false;
                            }
                        } else {
                            matchGaiji = true;
                        }
                        if (matchGaiji) {
                            /* 最初に見つかった Unicode の文字で置き換える */
                            int []chr = new int[1];
                            chr[0] = alUnicode.get(0);
                            // new String(int[], int, int) builds the text from a code point, so a
                            // character outside the BMP yields two chars, and stripMarkup adds the
                            // full length to its output count.
                            pendingReplacement = new String(chr, 0, 1);
                        }
                    }
                }
                if (!matchGaiji) {
                    /* ブロック字下げ・折り返し */
                    offset = text.indexOf("ここで字下げ終わり", index);
                    if (offset >= 0 && offset < (index + len)) {
                        /* ブロックインデントの終了 */
                        Matcher hangingMatcher = blockHangingIndentPattern.matcher(text);
                        // Each matcher searches only the text before this annotation, to see
                        // whether a block indent started earlier in the same text.
                        hangingMatcher.region(0, index);
                        Matcher tenMatcher = hangingIndentPattern.matcher(text);
                        tenMatcher.region(0, index);
                        Matcher blockMatcher = blockIndentPattern.matcher(text);
                        blockMatcher.region(0, index);
                        
                        if (!hangingMatcher.find() && !tenMatcher.find() && !blockMatcher.find()) {
                            /* 同じ行で開始したブロック字下げではないので、即解除 */
                            blockIndent = 0;
                            blockHangingIndent = -1;
                        } else {
                            /* 同じ行で開始したブロック字下げは、行の処理が終わってから解除する */
                            deferredBlockReset = true;
                        }
                        // matchGaiji is set here only to skip the 「…」 decoration check below.
                        matchGaiji = true;
                    } else {
                        /* ブロック字下げの開始 */
                        m = blockHangingIndentPattern.matcher(text); m.region(index, index + len);
                        // Tried from most to least specific, because blockIndentPattern and
                        // indentPattern also match inside the longer hanging forms and would lose
                        // the wrap indent. Integer.parseInt accepts full-width digits, so １２ gives
                        // 12.
                        if (m.find()) {
                            blockIndent = Integer.parseInt(m.group(1));
                            blockHangingIndent = Integer.parseInt(m.group(2));
                            matchGaiji = true;
                        } else {
                            m = hangingIndentPattern.matcher(text); m.region(index, index + len);
                            if (m.find()) {
                                blockIndent = 0;
                                blockHangingIndent = Integer.parseInt(m.group(1));
                                matchGaiji = true;
                            } else {
                                m = blockIndentPattern.matcher(text); m.region(index, index + len);
                                if (m.find()) {
                                    blockIndent = Integer.parseInt(m.group(1));
                                    blockHangingIndent = -1;
                                    matchGaiji = true;
                                } else {
                                    m = indentPattern.matcher(text); m.region(index, index + len);
                                    if (m.find()) {
                                        blockIndent = Integer.parseInt(m.group(1));
                                        // -2 is reset at the start of the next line by analyze,
                                        // so the indent lasts one line.
                                        blockHangingIndent = -2; /* この行のみの字下げ */
                                        matchGaiji = true;
                                    } else {
                                        /* 地付き */
                                        if ((offset = text.indexOf("地付き", index)) >= 0 && offset < (index + len)) {
                                            // 0 means flush to the bottom, a positive value raises
                                            // by that many characters, and 中寄せ stores -9999, kept
                                            // apart from both and from -1 for none.
                                            bottomRaise = 0;
                                            matchGaiji = true;
                                        } else if ((m = raisePattern.matcher(text)).region(index, index + len).find()) {
                                            bottomRaise = Integer.parseInt(m.group(1));
                                            matchGaiji = true;
                                        } else if (text.indexOf("中寄せ", index) >= 0 && text.indexOf("中寄せ", index) < (index + len)) {
                                            bottomRaise = -9999;
                                            matchGaiji = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (!matchGaiji) {
                    // The greedy first group runs to the last 」 followed by は or に within the
                    // annotation.
                    m = quotedTargetPattern.matcher(text);
                    m.region(index, index + len);
                    if (m.find()) {
                        if (m.group(2).indexOf("縦中横") >= 0) {
                            // 縦中横 targets are recorded even when applyEffects is false; the other
                            // decorations are skipped in that case.
                            addRange(text, index, endIndex, m.group(1), 0);
                        } else {
                            if (!applyEffects)
                                return;
                            
                            int rangeKind;
                            
                            /* 傍点・傍線・太字を判定して指定区間を記録する */
                            String type = m.group(2);
                            // 白丸傍点 and 丸傍点 are tested before 傍点 because each contains the shorter
                            // word; any other annotation type is ignored.
                            if (type.indexOf("白丸傍点") >= 0) {
                                rangeKind = 1;
                            } else if (type.indexOf("丸傍点") >= 0) {
                                rangeKind = 2;
                            } else if (type.indexOf("傍点") >= 0) {
                                rangeKind = 3;
                            } else if (type.indexOf("傍線") >= 0) {
                                rangeKind = 4;
                            } else if (type.indexOf("太字") >= 0) {
                                rangeKind = 5;
                            } else {
                                return;
                            }
                            addRange(text, index, endIndex, m.group(1), rangeKind);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starting just after cursor[0], finds the next span whose start equals position and stores
     * its index in cursor[0]; passing -1 searches from the first span. Returns false and leaves
     * cursor unchanged when no later span starts there.
     */
    static boolean nextSpan(RendererAozora$AozoraLineAnalyzer analyzer, int position, int[] cursor)
    {
        int size = analyzer.starts.size();
        // cursor[0]の次から、開始位置が一致する項目を探す
        for (int index = cursor[0] + 1; index < size; index++) {
            if (position == analyzer.starts.get(index)) {
                cursor[0] = index;
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the annotation's target text before the annotation and records a range of the given
     * kind over it, returning false and adding nothing when the text is not found.
     */
    private boolean addRange(String text, int annotationStart, int annotationOutPos, String source, int kind) throws IOException
    {
        // The target goes through the same symbol conversion as the line, so it can be compared
        // with the already converted text.
        String target = stripMarkup(source, 0);
        int targetLength = target.length();
        int scanIndex;
        // scanIndex moves left from annotationOutPos minus the target length until an occurrence
        // at or after it lies before annotationStart, and the range starts at scanIndex. Example:
        // in あいうえお［＃「うえ」に傍点］ with both positions 5, scanIndex 3 only finds the copy inside the
        // annotation, while 2 finds うえ at 2, giving [2, 4).
        for (scanIndex = annotationOutPos - targetLength; scanIndex >= 0; --scanIndex) {
            int found = text.indexOf(target, scanIndex);
            if (found >= 0 && found < annotationStart)
                break;
        }

        if (scanIndex < 0) return false;
        int start = scanIndex;
        int end = scanIndex + targetLength;
        /* 縦中横の指定では、重なっている自動縦中横の範囲を取り除く */
        if (kind == 0) {
            // A manual tate-chu-yoko replaces automatic ones: for each covered position the first
            // kind 0 range containing it is removed before the new range is added.
            for (int i = start; i < end; i++) {
                int rSize = rangeStarts.size();
                for (int rIdx = 0; rIdx < rSize; ++rIdx) {
                    int rStart = rangeStarts.get(rIdx);
                    int rEnd = rangeEnds.get(rIdx);
                    if (rStart <= i && i < rEnd && rangeKinds.get(rIdx) == 0) {
                        rangeStarts.remove(rIdx); rangeEnds.remove(rIdx); rangeKinds.remove(rIdx);
                        break;
                    }
                }
            }
        }
        rangeStarts.add(start);
        rangeEnds.add(end);
        rangeKinds.add(kind);
        return true;
    }

    /**
     * Returns the kind of the first range, in insertion order, covering position, or 0 when none
     * does. Tate-chu-yoko ranges have kind 0, so they return minus their length instead, which
     * keeps them apart from none: a range [3, 5) gives -2.
     */
    static int combinedLength(RendererAozora$AozoraLineAnalyzer analyzer, int position)
    {
        int size = analyzer.rangeStarts.size();
        for (int index = 0; index < size; index++) {
            int start = analyzer.rangeStarts.get(index);
            int end = analyzer.rangeEnds.get(index);
            if (start > position || position >= end)
                continue;
            int kind = analyzer.rangeKinds.get(index);
            // 縦中横は範囲の長さを負の値で返す
            if (kind == 0)
                kind = -(end - start);
            return kind;
        }
        return 0;
    }

    /**
     * Handles a ※［＃…］ notation at index through parseAnnotationBody in convert mode and returns
     * how many source characters stripMarkup skips, or 0 when no notation starts at index.
     */
    private int parseEmphasis(String text, int index, int pos) throws IOException
    {
        Matcher m = emphasisPattern.matcher(text);
        if (m.find(index) && m.start() == index) {
            int length = m.end() - m.start();
            parseAnnotationBody(text, index, length, pos, true);

            if (pendingReplacement != null) {
                // The lazy pattern stops at the first ］, so a notation with nested brackets such
                // as ※［＃a［b］c］ is measured again: the scan starts after ※［ at depth 1 and ends
                // past the ］ that brings the depth to 0.
                int scan = index + 2;
                // 入れ子の［］を数えながら、対応する］まで読み飛ばす
                for (int depth = 1; depth > 0; ) {
                    char c = text.charAt(scan++);
                    if (c == 0xFF3B) // '［'
                        ++depth;
                    else if (c == 0xFF3D) // '］'
                        --depth;
                }

                length = scan - index;
            } else {
                // With nothing resolved, the notation itself becomes the replacement, so
                // stripMarkup copies it unchanged.
                pendingReplacement = text.substring(index, index + length);
            }
            return length;
            
        }
        return 0;
    }

    /**
     * Measures a tag without applying it; stripMarkup uses this to copy the tag through for
     * analyze to process.
     */
    private int skipTag(String text, int index, int outputPos, int lineOffset)
    {
        return parseTag(text, index, outputPos, true, lineOffset);
    }

    /**
     * Applies a tag; the output position goes into parseTag's lineNumber parameter and lineOffset
     * into its indent parameter.
     */
    final int processTag(String text, int index, int outputPos, int lineOffset)
    {
        return parseTag(text, index, outputPos, false, lineOffset);
    }

    /**
     * First pass over a line: converts quotes, repeat marks and dash runs, replaces ※［＃…］
     * notations, drops line breaks and copies tags, bar rubies and annotations unchanged. len
     * counts only the characters appended as text, and it is passed on as the output position to
     * parseEmphasis and skipTag.
     */
    final String stripMarkup(String text, int indent) throws IOException
    {
        // Index where the 《 of a ｜ ruby has to appear, or -1.
        int sp = -1;
        int len = 0;
        StringBuilder builder = new StringBuilder();
        int length = text.length();
        for (int i = 0; i < length;) {
            char c = text.charAt(i);
            int count = 0;
            /* 記号の置き換え */
            if (c == '\u201c' && renderer.convertQuotes) {
                c = '\u301d';
            } else if (c == '\u201d' && renderer.convertQuotes) {
                c = '\u301f';
            } else if (c == '\uff0f' && renderer.convertRepeatMarks) {
                // ／＼ becomes U+3033 and then U+3035, and ／″＼ becomes U+3034, with ″ skipped
                // through count 2, and then U+3035, giving the two halves of a vertical repeat
                // mark.
                if ((i + 1) < length && text.charAt(i + 1) == '\uff3c') {
                    builder.append('\u3033');
                    count = 1;
                    ++len;
                } else if ((i + 1) < length && text.charAt(i + 1) == '\u2033') {
                    builder.append('\u3034');
                    count = 2;
                    ++len;
                } else
                    count = 0;
            } else if (c == '\uff3c' && renderer.convertRepeatMarks) {
                // A ＼ becomes the lower half only right after ／ or ″; otherwise it is kept as it
                // is.
                if (i > 0 && (text.charAt(i - 1) == '\uff0f' || text.charAt(i - 1) == '\u2033')) {
                    builder.append('\u3035');
                    count = 1;
                    ++len;
                } else
                    count = 0;
            } else if (c == '\u2015') {
                // A run of two or more U+2015 is replaced by as many U+2500, e.g. ―― becomes ──; a
                // single one is kept.
                for (count = 0; ((i + count) < length) && text.charAt(i + count) == '\u2015'; count += 1) {
                }
                if (count > 1) {
                    for (int k = 0; k < count; k++) {
                        c = '\u2500';
                        builder.append(c);
                    }
                    len += count;
                } else
                    count = 0;
            } else if (c == '\u30fc') {
                // Runs of two or more ー are replaced the same way, while a single ー stays a long
                // vowel mark.
                for (count = 0; ((i + count) < length) && text.charAt(i + count) == '\u30fc'; count += 1) {
                }
                if (count > 1) {
                    for (int k = 0; k < count; k++) {
                        c = '\u2500';
                        builder.append(c);
                    }
                    len += count;
                } else
                    count = 0;
            } else if (c == '\n' || c == '\r') {
                count = (c == '\r' && i + 1 < text.length() && text.charAt(i+1) == '\n') ? 2 : 1;
            } else if (c == '<') {
                // A recognised tag is copied unchanged and not counted in len; an unrecognised <
                // falls through as a normal character.
                count = skipTag(text, i, len, indent);
                if (count > 0) {
                    builder.append(text.substring(i, i+count));
                }
            } else if (c == '《') {
                // Only the 《 right after a ｜ base is copied as markup; any other 《 is passed
                // through and counted like text, leaving analyze to decide.
                if (i == sp) {
                    Matcher m = rubyPattern.matcher(text);
                    if (m.find(i) && m.start(0) == i) {
                        count = m.end(0) - m.start(0);
                    }
                    else {
                        count = 0;
                    }
                    if (count > 0) builder.append(text.substring(i,i+count));
                    sp = -1;
                }
            } else if (c == '｜') {
                Matcher m=rubyWithBarPattern.matcher(text);
                boolean matchSuccess=false;
                if (m.find(i) && m.start(0) == i) {
                    count = 1;
                    // sp is the index after ｜ plus the base length, which is the index of the
                    // following 《. Example: for ｜漢字《かんじ》 starting at i, sp is i + 3.
                    sp = i + 1 + m.end(1) - m.start(1);
                    matchSuccess=true;
                }
                else {
                    count = 0;
                }
                if (matchSuccess) builder.append(c);
            } else if (c == '［') {
                // convert is true, so the annotation is only measured here and copied through for
                // analyze.
                count = parseTargetAnnotation(text, i, len, true);
                if (count > 0) builder.append(text,i,i+count);
            } else if (c == '※') {
                count = parseEmphasis(text, i, len);
                if (count > 0) {
                    if (pendingReplacement != null) {
                        // The replacement is counted in len because analyze outputs it as text.
                        builder.append(pendingReplacement);
                        len += pendingReplacement.length();
                        pendingReplacement = null;
                    } else {
                        builder.append('※');
                    }
                }
            }
            if (count > 0) {
                i += count;
            } else {
                builder.append(c);
                ++len;
                ++i;
            }
        }
        return builder.toString();
    }

    /**
     * Returns the start and end output positions of span index; an end of -1 marks a link whose
     * </a> was not seen.
     */
    static int[] spanRange(RendererAozora$AozoraLineAnalyzer analyzer, int index)
    {
        return new int[]{analyzer.starts.get(index), analyzer.ends.get(index)};
    }

    /**
     * Ruby reading, image file name or names, or link target, depending on the span's kind.
     */
    static String spanText(RendererAozora$AozoraLineAnalyzer analyzer, int index)
    {
        return analyzer.texts.get(index);
    }

    /**
     * Kind of span index as stored by parseRuby, the inline image branch of parseAnnotationBody or
     * the a tag handling.
     */
    static int spanKind(RendererAozora$AozoraLineAnalyzer analyzer, int index)
    {
        return analyzer.kinds.get(index);
    }

    // 位置にかかる装飾を返す（[0]:傍点・傍線や縦中横 [1]:太字 [2]:リンク）
    static int[] decorationsAt(RendererAozora$AozoraLineAnalyzer analyzer, int position)
    {
        // Ranges are visited from last to first, so when several ranges for one slot cover
        // position, the earliest added one sets the final value. Slot 0 holds kinds 1 to 4 or
        // minus the length for tate-chu-yoko, and a link range with end -1 never matches.
        int[] decorations = {0, 0, 0};
        for (int index = analyzer.rangeStarts.size() - 1; index >= 0; index--) {
            int start = analyzer.rangeStarts.get(index);
            int end = analyzer.rangeEnds.get(index);
            if (start <= position && position < end) {
                int kind = analyzer.rangeKinds.get(index);
                if (kind == 5) {
                    decorations[1] = 1;
                } else if (kind == 6) {
                    decorations[2] = 1;
                } else if (kind == 0) {
                    decorations[0] = -(end - start);
                } else {
                    decorations[0] = kind;
                }
            }
        }
        return decorations;
    }

    /**
     * Returns the id values collected from a tags on the line, or null when there are none.
     */
    static ArrayList anchorIds(RendererAozora$AozoraLineAnalyzer analyzer)
    {
        return analyzer.otherValues.size() > 0 ? analyzer.otherValues : null;
    }

    /**
     * && binds tighter than ||, so this is true for a page break, or for an illustration with
     * imageSrc set and NORMAL alignment.
     */
    static boolean needsNewPage(RendererAozora$AozoraLineAnalyzer analyzer)
    {
        return analyzer.imageSrc != null && analyzer.figureAlign == FigureLayout.FigureAlign.NORMAL || analyzer.pageBreak;
    }

    /**
     * Number of spans; valid indexes for spanRange, spanText and spanKind run from 0 to this value
     * minus 1.
     */
    static int spanCount(RendererAozora$AozoraLineAnalyzer analyzer)
    {
        return analyzer.starts.size();
    }
}
