/*
 * A horizontally scrolling bar of eleven buttons that style one EditText, bound through
 * bindEditor. The bar keeps the style in fields (bold, italic, colour, size in sp, gravity) and
 * reads them from the editor when it is bound. On each bold, italic or colour change it turns the
 * editor's whole plain text back into HTML with buildHtml and sets it, so a style always covers
 * all the text. Size and alignment go straight to the editor. Unlike the other actions, they are
 * not guarded against a missing editor, so bindEditor must run before those buttons are used.
 */
package com.telsazo.theme.crop;

import com.telsazo.viewer.preset.button.ButtonView;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.textedit.EditTextItem;

public class TextStyleBar extends HorizontalScrollView {

    /**
     * Whole-text style flags: buildHtml reads them, and loadStyleFromEditor sets them from the
     * bound editor.
     */
    private boolean italic = false;
    private boolean bold = false;
    /**
     * In sp; it starts at 10, but bindEditor replaces it with the editor's own size.
     */
    public float textSize = 10;
    public int gravity = Gravity.LEFT;
    /**
     * Black is the default, and buildHtml writes no font tag for it.
     */
    private String color = "#000000";
    /**
     * Null until bindEditor runs; hasText treats null as no text.
     */
    private EditText editor;
    private EditTextItem preset;
    private ThemeHost theme;

    public TextStyleBar(Context context, ThemeHost theme) {
        super(context);
        this.theme = theme;
        // The buttons are built before the scroll bars are turned off; neither step needs the
        // editor.
        buildToolbar(context);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Rebuilds from the editor's plain text, so any spans not described by the fields are lost.
     * Example: with text "hi", not italic and black, the editor becomes <b>hi</b>.
     */
    final void toggleBold() {
        if (hasText()) {
            bold = !bold;
            editor.setText(Html.fromHtml(buildHtml()));
        }
    }

    /**
     * Stores and applies the given gravity after merging a preferred centre axis into it. For the
     * three align buttons the result equals the argument. LEFT (0x03) contains the
     * CENTER_HORIZONTAL bit 0x01, so prefH becomes 0x01 and ORing it back still gives 0x03. RIGHT
     * (0x05) likewise stays 0x05, and CENTER (0x11) skips the merge entirely.
     */
    void applyGravity(int gravity) {
        // Starts from the stored gravity, but any argument holding a centre bit overwrites it
        // before use.
        int prefH = this.gravity;
        if ((gravity & Gravity.CENTER) != Gravity.CENTER) {
            if ((gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                prefH = Gravity.CENTER_VERTICAL;
            } else if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                prefH = Gravity.CENTER_HORIZONTAL;
            }

            // With neither LEFT nor RIGHT, only a TOP or BOTTOM argument gets the vertical centre
            // bit, and only when prefH carries it.
            if ((gravity & Gravity.LEFT) != Gravity.LEFT
                    && (gravity & Gravity.RIGHT) != Gravity.RIGHT) {

                if ((gravity & Gravity.TOP) == Gravity.TOP || (gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    if ((prefH & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                        gravity |= Gravity.CENTER_VERTICAL;
                    }
                }
            } else {
                if ((prefH & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                    gravity |= Gravity.CENTER_HORIZONTAL;
                }
            }
        }
        this.gravity = gravity;
        // Needs a bound editor; calling this before bindEditor throws.
        editor.setGravity(gravity);
    }

    /**
     * Adds one LinearLayout child, then eleven buttons into it in display order: bold, italic,
     * size up, size down, align left, centre, right, black, red, blue, delete. Each button gets
     * normal and pressed images and a listener that calls back into this bar.
     */
    private void buildToolbar(Context context) {
        final LinearLayout toolbar = new LinearLayout(getContext());
        addView(toolbar);
        toolbar.setBackgroundDrawable(ViewerResources.loadResourceDrawable(getContext(),
                "msv_text_controller_back"));
        PageLayoutHelper.setLinearSizeDefault(toolbar, -2, 84);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);

        Button bold = new Button(context);
        toolbar.addView(bold);
        bold.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_bold_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_bold_press")));
        PageLayoutHelper.setLinearLayout(bold, 59, 64, 13, 0, 0, 0, LayoutParams.MATCH_PARENT);
        bold.setOnClickListener(new BoldListener(this));

        Button italic = new Button(context);
        toolbar.addView(italic);
        italic.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_italic_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_italic_press")));
        PageLayoutHelper.setLinearLayout(italic, 59, 64, 12, 0, 0, 0, LayoutParams.MATCH_PARENT);
        italic.setOnClickListener(new ItalicListener(this));

        Button sizeup = new Button(context);
        toolbar.addView(sizeup);
        sizeup.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_size_up_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_size_up_press")));
        PageLayoutHelper.setLinearLayout(sizeup, 59, 64, 12, 0, 0, 0, LayoutParams.MATCH_PARENT);
        sizeup.setOnClickListener(new SizeUpListener(this));

        Button sizedown = new Button(context);
        toolbar.addView(sizedown);
        sizedown.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_size_down_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_size_down_press")));
        PageLayoutHelper.setLinearLayout(sizedown, 59, 64, 12, 0, 0, 0, LayoutParams.MATCH_PARENT);
        sizedown.setOnClickListener(new SizeDownListener(this));

        Button alignLeft = new Button(context);
        toolbar.addView(alignLeft);
        alignLeft.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_align_left_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_align_left_press")));
        PageLayoutHelper.setLinearLayout(alignLeft, 59, 64, 12, 0, 0, 0, LayoutParams.MATCH_PARENT);
        alignLeft.setOnClickListener(new AlignLeftListener(this));

        Button alignCenter = new Button(context);
        toolbar.addView(alignCenter);
        alignCenter.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_align_center_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_align_center_press")));
        PageLayoutHelper.setLinearLayout(alignCenter, 59, 64, 12, 0, 0, 0, LayoutParams.MATCH_PARENT);
        alignCenter.setOnClickListener(new AlignCenterListener(this));

        Button alignRight = new Button(context);
        toolbar.addView(alignRight);
        alignRight.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_align_right_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_align_right_press")));
        PageLayoutHelper.setLinearLayout(alignRight, 59, 64, 12, 0, 0, 0, LayoutParams.MATCH_PARENT);
        alignRight.setOnClickListener(new AlignRightListener(this));

        // This button shows the black images and sets black, whatever its variable name says.
        Button colorRed = new Button(context);
        toolbar.addView(colorRed);
        colorRed.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_color_black_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_color_black_press")));
        PageLayoutHelper.setLinearLayout(colorRed, 59, 64, 12, 0, 0, 0, LayoutParams.MATCH_PARENT);
        colorRed.setOnClickListener(new ColorBlackListener(this));

        Button colorRed1 = new Button(context);
        toolbar.addView(colorRed1);
        colorRed1.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_color_red_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_color_red_press")));
        PageLayoutHelper.setLinearLayout(colorRed1, 59, 64, 12, 0, 0, 0, LayoutParams.MATCH_PARENT);
        colorRed1.setOnClickListener(new ColorRedListener(this));

        Button colorBlue1 = new Button(context);
        toolbar.addView(colorBlue1);
        colorBlue1.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_color_blue_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_color_blue_press")));
        PageLayoutHelper.setLinearLayout(colorBlue1, 59, 64, 12, 0, 0, 0, LayoutParams.MATCH_PARENT);
        colorBlue1.setOnClickListener(new ColorBlueListener(this));

        Button del = new Button(context);
        toolbar.addView(del);
        del.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_del_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_text_controller_del_press")));
        PageLayoutHelper.setLinearLayout(del, 59, 64, 12, 0, 0, 0, LayoutParams.MATCH_PARENT);

        del.setOnClickListener(new DeleteListener(this));
    }

    /**
     * Ignored when there is no text, so the colour does not change for an empty editor. Otherwise
     * it wraps the whole text in the new colour, or removes the wrapper for #000000.
     */
    void applyColor(String color) {
        if (hasText()) {
            this.color = color;
            editor.setText(Html.fromHtml(buildHtml()));
        }
    }

    /**
     * Steps by exactly 1 sp with no limit either way; from the default 10, two presses down give
     * 8. Needs a bound editor.
     */
    void changeTextSize(boolean add) {
        if (add) {
            textSize += 1.0f;
        } else {
            textSize -= 1.0f;
        }
        editor.setTextSize(textSize);
    }

    final void toggleItalic() {
        if (hasText()) {
            italic = !italic;
            editor.setText(Html.fromHtml(buildHtml()));
        }
    }

    /**
     * The theme gets the first chance: when it has a navigator and attachPages(null, preset)
     * returns true, nothing here runs. Otherwise a text of more than one character is emptied,
     * while a shorter one makes the theme take preset through setPageData.
     */
    final void clearText() {
        if (!theme.hasNavigator() || !theme.attachPages(null, preset)) {
            if (hasText()) {
                editor.setText("");
            } else {
                theme.setPageData(preset);
            }
        }
    }

    /**
     * Derives the flags from the editor's HTML: any <b> or <i> anywhere turns that flag on for the
     * whole text. The colour comes from the last matching font tag, or falls back to black.
     */
    private void loadStyleFromEditor() {
        String tmp = Html.toHtml(editor.getText());
        if (tmp.indexOf("<b>") >= 0) {
            bold = true;
        } else
            bold = false;
        if (tmp.indexOf("<i>") >= 0) {
            italic = true;
        } else
            italic = false;
        if (tmp.lastIndexOf("<font color =\"#") >= 0) {
            // Offset 14 is the prefix length minus one, so the kept value starts at the # and ends
            // before the last "> in the HTML.
            this.color = tmp.substring(tmp.lastIndexOf("<font color =\"#") + 14,
                    tmp.lastIndexOf("\">"));
        } else {
            this.color = "#000000";
        }
        // getTextSize is in pixels; the size buttons step in sp, as setTextSize takes it.
        textSize = editor.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        // Gravity is taken as it is, without the merging that applyGravity does.
        gravity = editor.getGravity();
    }

    /**
     * Escapes the plain text for HTML and turns newlines into <br>, so line breaks survive
     * Html.fromHtml. Example: a<b, a newline and c, with bold and red set, give <font
     * color="#ff0000"><b>a&lt;b<br>c</b></font>.
     */
    private String buildHtml() {
        String html = TextUtils.htmlEncode(editor.getText().toString()).replace("\n", "<br>");
        if (bold) {
            html = "<b>" + html + "</b>";
        }
        // Applied after bold, so italic is the outer tag: <i><b>x</b></i>.
        if (italic) {
            html = "<i>" + html + "</i>";
        }
        // Black adds no font tag, so black text stays unwrapped.
        if (!color.equalsIgnoreCase("#000000")) {
            html = "<font color=\"" + color + "\">" + html + "</font>";
        }
        return html;
    }

    /**
     * True only for two or more characters. A single character counts as no text, which blocks
     * bold, italic and colour and sends clearText to setPageData.
     */
    private boolean hasText() {
        return (editor != null && editor.getText().toString().length() > 1);
    }

    /**
     * Must be called before the size or alignment buttons are used. Rebinding to another editor
     * reloads every style field from that editor.
     */
    public void bindEditor(EditText editor, EditTextItem preset) {
        this.editor = editor;
        this.preset = preset;
        loadStyleFromEditor();
    }


}
