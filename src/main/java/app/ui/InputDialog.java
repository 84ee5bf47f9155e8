/*
 * Builds and runs the game's Android input forms. The constructor picks a layout, or builds a view
 * tree, from the numeric dialog kind. It caps field lengths, fills labels and preset values from
 * Game, ByteUtil and extraData, and binds the OK and Return buttons to this object. On OK, onClick
 * checks the fields for the current dialogType and shows a Toast and returns early on bad input;
 * otherwise it packs the values into length-prefixed byte buffers for Game.net, or leaves them in
 * the view and sets Game.inputConfirmed. Apart from the two safe-lock confirmations, which swap in
 * a password layout, each finished click clears Game.inputActive, restores the callback page and
 * clears canvas input.
 */
package app.ui;

import IxviLix.SwordCanvas;
import IxviLix.SwordMIDlet;
import app.ui3.Page;

import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One object serves as the click, radio-group and seek-bar listener for every dialog kind, so each
 * callback first tells its source apart by comparing view ids resolved through
 * Game.resources.idOf.
 */
public final class InputDialog
        implements
                android.view.View.OnClickListener,
                android.widget.RadioGroup.OnCheckedChangeListener,
                android.widget.SeekBar.OnSeekBarChangeListener {

    /**
     * Shared by all instances and read only by dialog kind 2: 0 edits the receiver (tooltipText, 6
     * chars), 1 edits the title (titleText, 20 chars), 2 edits the content (contentText, 80
     * chars); any other value leaves the label and field as inflated.
     */
    static byte inputMode = 0;
    static String tooltipText = "";
    static String titleText = "";
    static String contentText = "";

    /**
     * The Game screen this dialog reads state from (card, chat, selected item) and writes results
     * back into (chatType, chatTarget, accountName, search paging).
     */
    Game screen;
    /**
     * Root of the displayed form; every findView lookup searches below it, so all helpers return
     * empty or failure results while it is null, which happens for an unknown dialog kind.
     */
    View rootView;
    /**
     * Page restored on SwordMIDlet.appHandler once a click closes the dialog.
     */
    Page callback;
    /**
     * Chosen at construction but reassigned by the safe-lock flow (30 to 31, 33 to 34), so onClick
     * always validates against the form currently on screen.
     */
    public byte dialogType;
    /**
     * Filled only by dialog kind 18; entry i-1 holds the amount for ItemRecord2.names[i], and
     * onClick for kind 18 reads it back.
     */
    EditText[] amountFields = null;

    /**
     * extraData is optional for most kinds and carries a prefilled name or a server payload; kinds
     * 22 and 23 read it without a null check. After the switch, any OK_Button or Return_Button
     * found in the resulting view gets this object as its click listener.
     */
    public InputDialog(Game gameScreen, int dialogKind, byte[] extraData, Page callbackPage) {
        this.screen = gameScreen;
        this.callback = callbackPage;
        this.dialogType = (byte) dialogKind;

        switch (dialogKind) {
            // Both login fields are capped at 16 characters; a missing view is skipped, so a
            // layout without one of them still opens.
            case 8: // Login dialog
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.login"), null, false);
                Object nameView = this.findView("id.inputName");
                if (nameView != null) {
                    ((EditText) nameView).setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(16) });
                }
                Object passwordView = this.findView("id.InputPassword");
                if (passwordView != null) {
                    ((EditText) passwordView).setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(16) });
                }
                // A length of -1 is passed, the same form used wherever a whole payload is decoded
                // as the account name.
                if (extraData != null) {
                    this.writeText("id.inputName", ByteUtil.decodeUtf8(extraData, 0, -1));
                }
                break;

            // Registration caps name, password and confirmation at 16 characters; onClick later
            // also demands at least 4 for name and password.
            case 9: // Registration dialog
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.register"), null, false);
                Object regNameView = this.findView("id.inputName");
                if (regNameView != null) {
                    ((EditText) regNameView).setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(16) });
                }
                regNameView = this.findView("id.InputPassword");
                if (regNameView != null) {
                    ((EditText) regNameView).setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(16) });
                }
                regNameView = this.findView("id.NewPassword");
                if (regNameView != null) {
                    ((EditText) regNameView).setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(16) });
                }
                break;

            // Both info lines depend on screen.cardOperator: 1 picks the first carrier text and
            // longer list of accepted card values, any other value the second. cardValueIndex
            // indexes Texts.rechargeCardDescriptions, so it must lie inside that array.
            case 10: // Charge card dialog
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.charge"), null, false);
                this.writeText("id.info1", new StringBuffer().append("您选择的是 ")
                        .append(gameScreen.cardOperator == 1 ? "移动" : "联通").append(" 面额为 ")
                        .append(gameScreen.cardValue).append(" 的充值卡").toString());
                this.writeText("id.info2",
                        new StringBuffer().append("您选择的是")
                                .append(gameScreen.cardOperator == 1 ? " 移动 " : " 联通 ")
                                .append(Texts.rechargeCardDescriptions[gameScreen.cardValueIndex]).append("\n")
                                .append(gameScreen.cardOperator == 1
                                        ? "支持全国卡面额10元、20元、30元、50元、100元、300元、500元\n支持江苏地方卡面额30元、50元、100元\n支持浙江地方卡面额20元、30元、50元、100元\n支持辽宁地方卡面额50元、100元\n支持福建地方卡面额50元、100元\n为了确保您的个人利益，请不要使用非上述地区及面额的地区卡，建议使用全国卡进行充值。"
                                        : "支持全国卡面额10元、20元、30元、50元、100元、300元、500元\n为了您的个人利益请不要使用地区卡充值或非上述面值的全国卡充值。")
                                .toString());
                break;

            // Reuses the generic single-string layout with a 60-character cap and an empty info
            // line.
            case 11: // Single text input (60 char limit)
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.inputstring"), null, false);
                this.writeText("id.InputName_Lable", "输入内容(不超过60个字)");
                this.writeText("id.info", "");
                Object input60View = this.findView("id.inputName");
                if (input60View != null) {
                    ((EditText) input60View).setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(60) });
                }
                break;

            // Four kinds share one layout and differ only in labels: 15 and 24 ask for old and new
            // account password (4 to 16), 26 for account password then a new advanced password (6
            // to 12), 25 for the advanced password then a new account password. onClick applies
            // the matching length rules.
            case 15: // Password change dialogs
            case 24:
            case 25:
            case 26:
                String label1 = "";
                String label2 = "";
                String label3 = "";
                if (dialogKind == 24 || dialogKind == 15) {
                    label1 = "原密码(4~16位数字或字母)";
                    label2 = "新密码(4~16位数字或字母)";
                    label3 = "新密码确认(4~16位数字或字母)";
                } else if (dialogKind == 26) {
                    label1 = "账号密码(4~16位数字或字母)";
                    label2 = "高级密码(6~12位数字或字母)";
                    label3 = "确认高级密码(6~12位数字或字母)";
                } else if (dialogKind == 25) {
                    label1 = "高级密码(6~12位数字或字母)";
                    label2 = "新账号密码(4~16位数字或字母)";
                    label3 = "确认新账号密码(4~16位数字或字母)";
                }
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.change_password"), null, false);
                // A supplied account name is prefilled; the labels are written after inflation
                // because findView needs rootView set.
                if (extraData != null) {
                    this.writeText("id.inputName", ByteUtil.decodeUtf8(extraData, 0, -1));
                }
                this.writeText("id.Password_Lable", label1);
                this.writeText("id.NewPassword_Lable", label2);
                this.writeText("id.ConfirmPassword_Lable", label3);
                break;

            // Only the fixed help caption is filled; the question text and type spinner are read
            // back in onClick.
            case 12: // GM Question submission
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.gm_question"), null, false);
                this.writeText("id.help_caption",
                        "客服信息：\n邮件：support@help.example\n手机：12345678901\n");
                break;

            // The three spinners and two seek bars are preset from ByteUtil settings so the form
            // opens showing the saved values.
            case 16: // Auto-medicine settings
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.auto_medicine"), null, false);
                Object qualityView = this.findView("id.automed_quality");
                if (qualityView != null) {
                    // The quality spinner is stored one-based: a saved 3 selects position 2, and
                    // onClick adds one back when sending. A saved 0 also selects position 0, so it
                    // is sent back as 1.
                    if (ByteUtil.systemFlag == 0) {
                        ((Spinner) qualityView).setSelection(0);
                    } else {
                        ((Spinner) qualityView).setSelection(ByteUtil.systemFlag - 1);
                    }
                }
                qualityView = this.findView("id.automed_hp");
                if (qualityView != null) {
                    ((Spinner) qualityView).setSelection(ByteUtil.fontMode);
                }
                qualityView = this.findView("id.automed_mp");
                if (qualityView != null) {
                    ((Spinner) qualityView).setSelection(ByteUtil.drawFlag);
                }
                // Seek-bar progress is the percentage minus 10: a saved newFlag of 80 gives
                // progress 70, and onProgressChanged and onClick both add 10 back. The label is
                // written directly here because setting progress happens before the listener is
                // attached.
                qualityView = this.findView("id.automed_hp_per");
                if (qualityView != null) {
                    ((SeekBar) qualityView).setProgress(ByteUtil.newFlag - 10);
                    ((SeekBar) qualityView).setOnSeekBarChangeListener(this);
                }
                this.writeText("id.hppercent_lable",
                        new StringBuffer().append("剩余HP百分比 ")
                                .append(ByteUtil.newFlag).append("%").toString());
                qualityView = this.findView("id.automed_mp_per");
                if (qualityView != null) {
                    ((SeekBar) qualityView).setProgress(ByteUtil.trimFlag - 10);
                    ((SeekBar) qualityView).setOnSeekBarChangeListener(this);
                }
                this.writeText("id.mppercent_lable",
                        new StringBuffer().append("剩余MP百分比 ")
                                .append(ByteUtil.trimFlag).append("%").toString());
                break;

            // The radio button id is built by name as "id.net" plus ByteUtil.returnFlags, so a
            // saved 1 checks "id.net1".
            case 17: // Net type selection (CMNET/CMWAP/UNINET)
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.net_select"), null, false);
                Object netGroup = this.findView("id.nettype_group");
                if (netGroup != null) {
                    ((RadioGroup) netGroup).setOnCheckedChangeListener(this);
                    int netId = Game.resources.idOf(new StringBuffer()
                            .append("id.net").append(ByteUtil.returnFlags).toString());
                    ((RadioGroup) netGroup).check(netId);
                    // Called directly so the info text describes the preselected button as soon as
                    // the form opens.
                    this.onCheckedChanged((RadioGroup) netGroup, netId);
                }
                break;

            // Built in code rather than inflated: a scroll view wrapping a vertical list with a
            // header, one label and field per wage entry, then OK and Return buttons.
            case 18: // Guild wage allocation
                // One field per name except index 0, so names of length 4 give three fields.
                this.amountFields = new EditText[ItemRecord2.names.length - 1];
                TextView[] itemLabels = new TextView[ItemRecord2.names.length - 1];
                TextView headerText = new TextView(Game.host.getActivity());
                headerText.setText(new StringBuffer()
                        .append("帮会共有工资").append(Game.hero.mentor.value)
                        .append("\n请设置额度（上限9999）").toString());
                // Unit 1 is density-independent pixels, so the 20 size scales with screen density.
                headerText.setTextSize(1, 20.0f);
                ScrollView scrollView = new ScrollView(Game.host.getActivity());
                LinearLayout itemContainer = new LinearLayout(Game.host.getActivity());
                // Orientation 1 is vertical, stacking header, label and field rows, and buttons
                // top to bottom.
                itemContainer.setOrientation(1);
                itemContainer.addView(headerText);
                scrollView.addView(itemContainer);
                // Runs i from names.length-1 down to 1, so rows appear in descending name order
                // and field i-1 belongs to names[i]; with length 4 the rows are names[3],
                // names[2], names[1].
                for (int i = ItemRecord2.names.length; --i > 0;) {
                    itemLabels[i - 1] = new TextView(Game.host.getActivity());
                    itemLabels[i - 1].setText(ItemRecord2.names[i]);
                    itemLabels[i - 1].setTextSize(1, 20.0f);
                    this.amountFields[i - 1] = new EditText(Game.host.getActivity());
                    // Each field starts with the current value from
                    // Game.hero.mentor.maxLevels[i-1] and is capped at 4 characters, matching the
                    // 9999 limit given in the header.
                    this.amountFields[i - 1].setText(new StringBuffer()
                            .append(String.valueOf(Game.hero.mentor.maxLevels[i - 1])).toString());
                    this.amountFields[i - 1].setInputType(8192);
                    this.amountFields[i - 1].setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(4) });
                    itemContainer.addView(itemLabels[i - 1]);
                    itemContainer.addView(this.amountFields[i - 1]);
                }
                // The coded buttons get the same resource ids as the inflated layouts use, so the
                // shared binding after the switch and the id tests in onClick treat them like any
                // other OK and Return.
                Button extractConfirmBtn = new Button(Game.host.getActivity());
                extractConfirmBtn.setText("确定");
                extractConfirmBtn.setId(Game.resources.idOf("id.OK_Button"));
                itemContainer.addView(extractConfirmBtn);
                Button extractCancelBtn = new Button(Game.host.getActivity());
                extractCancelBtn.setText("返回");
                extractCancelBtn.setId(Game.resources.idOf("id.Return_Button"));
                itemContainer.addView(extractCancelBtn);
                this.rootView = scrollView;
                break;

            // The type spinner lists an "all" entry at position 0 followed by Game.itemTypeNames,
            // so onClick subtracts one from the position to index Game.itemTypeCodes. With no type
            // names only the "all" entry is shown.
            case 19: // Auction search
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.auctionseach"), null, false);
                Object typeSpinner = this.findView("id.item_type");
                String[] typeOptions = new String[1];
                if (Game.itemTypeNames != null) {
                    typeOptions = new String[Game.itemTypeNames.length + 1];
                    typeOptions[0] = "全部";
                    System.arraycopy(Game.itemTypeNames, 0, typeOptions, 1, Game.itemTypeNames.length);
                } else {
                    typeOptions[0] = "全部";
                }
                ((Spinner) typeSpinner).setAdapter(new ArrayAdapter(
                        Game.host.getActivity(),
                        android.R.layout.simple_spinner_item,
                        typeOptions));
                break;

            // Same layout as kind 11 but with a name label and a 6-character cap.
            case 1: // Input name (6 char limit)
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.inputstring"), null, false);
                this.writeText("id.InputName_Lable", "输入名字(不超过6个字)");
                this.writeText("id.info", "");
                Object input6View = this.findView("id.inputName");
                if (input6View != null) {
                    ((EditText) input6View).setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(6) });
                }
                break;

            case 2: // Edit receiver/title/content
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.inputstring"), null, false);
                Object editLabel = this.findView("id.InputName_Lable");
                if (editLabel != null) {
                    Object editInputView = this.findView("id.inputName");
                    // Only inputMode values 0, 1 and 2 are handled; each sets its label, cap and
                    // the matching static text as the starting value.
                    if (inputMode == 0) {
                        ((TextView) editLabel).setText("收件人");
                        if (editInputView != null) {
                            ((EditText) editInputView).setFilters(new InputFilter[] {
                                    new InputFilter.LengthFilter(6) });
                            ((TextView) editInputView).setText(tooltipText);
                        }
                    } else if (inputMode == 1) {
                        ((TextView) editLabel).setText("标题");
                        if (editInputView != null) {
                            ((EditText) editInputView).setFilters(new InputFilter[] {
                                    new InputFilter.LengthFilter(20) });
                            ((TextView) editInputView).setText(titleText);
                        }
                    } else if (inputMode == 2) {
                        ((TextView) editLabel).setText("内容");
                        if (editInputView != null) {
                            ((EditText) editInputView).setFilters(new InputFilter[] {
                                    new InputFilter.LengthFilter(80) });
                            ((TextView) editInputView).setText(InputDialog.contentText);
                        }
                    }
                }
                break;

            // Kinds 3 and 5 share the public chat form, and the code does not tell them apart
            // here.
            case 3: // Public chat
            case 5:
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.chat"), null, false);
                Object chatSpinner = this.findView("id.chat_channel");
                // Maps the stored screen.chatChannel to a spinner position and chatType: 1 to
                // position 1 and type 1, 2 to 2 and 6, 3 to 3 and 7, 4 to 4 and 4, 5 to position 0
                // and type 3. Any other channel selects position 1 and leaves chatType unchanged.
                // onClick converts the position back the same way.
                if (screen.chatChannel == 2) {
                    ((Spinner) chatSpinner).setSelection(2);
                    screen.chatType = 6;
                } else if (screen.chatChannel == 1) {
                    ((Spinner) chatSpinner).setSelection(1);
                    screen.chatType = 1;
                } else if (screen.chatChannel == 3) {
                    ((Spinner) chatSpinner).setSelection(3);
                    screen.chatType = 7;
                } else if (screen.chatChannel == 4) {
                    ((Spinner) chatSpinner).setSelection(4);
                    screen.chatType = 4;
                } else if (screen.chatChannel == 5) {
                    ((Spinner) chatSpinner).setSelection(0);
                    screen.chatType = 3;
                } else {
                    ((Spinner) chatSpinner).setSelection(1);
                }
                // A linked item is written first as "/i" plus its name plus "i/", replacing any
                // text already in the field; the task link and chat tag below are appended after
                // it.
                if (gameScreen.linkedItem != null) {
                    this.writeText("id.input_content",
                            new StringBuffer().append("/i")
                                    .append(gameScreen.linkedItem.name).append("i/")
                                    .toString());
                }
                if (gameScreen.linkedTask != null) {
                    // after the item's link, as "/t" + title + "t/", the form extractTaskLink reads back
                    this.writeText("id.input_content", this.readText("id.input_content") + "/t" + gameScreen.linkedTask.title + "t/");
                }
                if (gameScreen.chatTag != null) {
                    this.writeText("id.input_content", this.readText("id.input_content") + gameScreen.chatTag); // the emote chosen
                }
                // The face, item and task buttons are bound here only; onClick tells them apart by
                // id and opens the matching picker screen.
                Object chatFaceBtn = this.findView("id.face_Button");
                if (chatFaceBtn != null) {
                    ((ImageButton) chatFaceBtn).setOnClickListener(this);
                }
                chatFaceBtn = this.findView("id.item_Button");
                if (chatFaceBtn != null) {
                    ((ImageButton) chatFaceBtn).setOnClickListener(this);
                }
                chatFaceBtn = this.findView("id.task_Button");
                if (chatFaceBtn != null) {
                    ((ImageButton) chatFaceBtn).setOnClickListener(this);
                }
                break;

            // Private chat fixes screen.chatType at 5 and prefills the receiver from extraData;
            // without extraData the previous target is cleared to null.
            case 4: // Private chat
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.private_chat"), null, false);
                screen.chatType = 5;
                if (extraData != null) {
                    screen.chatTarget = ByteUtil.decodeUtf8(extraData, 0, extraData.length);
                } else {
                    screen.chatTarget = null;
                }
                if (screen.chatTarget != null) {
                    this.writeText("id.inputName", screen.chatTarget);
                }
                if (gameScreen.linkedItem != null) {
                    this.writeText("id.input_content",
                            new StringBuffer().append("/i")
                                    .append(gameScreen.linkedItem.name).append("i/")
                                    .toString());
                }
                if (gameScreen.linkedTask != null) {
                    // after the item's link, as "/t" + title + "t/", the form extractTaskLink reads back
                    this.writeText("id.input_content", this.readText("id.input_content") + "/t" + gameScreen.linkedTask.title + "t/");
                }
                if (gameScreen.chatTag != null) {
                    this.writeText("id.input_content", this.readText("id.input_content") + gameScreen.chatTag); // the emote chosen
                }
                Object privateChatFaceBtn = this.findView("id.face_Button");
                if (privateChatFaceBtn != null) {
                    ((ImageButton) privateChatFaceBtn).setOnClickListener(this);
                }
                privateChatFaceBtn = this.findView("id.item_Button");
                if (privateChatFaceBtn != null) {
                    ((ImageButton) privateChatFaceBtn).setOnClickListener(this);
                }
                privateChatFaceBtn = this.findView("id.task_Button");
                if (privateChatFaceBtn != null) {
                    ((ImageButton) privateChatFaceBtn).setOnClickListener(this);
                }
                break;

            // The currency type comes from the first slot info byte of the hero's quest slot and
            // is loaded before its formatted amount is shown.
            case 20: // Auction set price
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.auction_setprice"), null, false);
                byte moneyType = Game.hero.questSlot.slotInfo[0];
                Game.loadMoney(moneyType);
                this.writeText("id.info1",
                        new StringBuffer().append("物品：")
                                .append(screen.selectedItem.name).append("\n现有数量：")
                                .append(screen.selectedItem.stackCount)
                                .toString());
                String priceInfo = new StringBuffer()
                        .append("现有货币：")
                        .append(Game.formatMoney(moneyType))
                        .toString();
                // Only currency type 0 shows the unit line and the fee percentage from
                // questSlot.flagD; other types show just the balance.
                if (moneyType == 0) {
                    priceInfo = new StringBuffer().append(priceInfo)
                            .append("\n单位：金（1金=100银=10000铜）")
                            .toString();
                    priceInfo = new StringBuffer().append(priceInfo)
                            .append("\n手续费为起拍价的").append(Game.hero.questSlot.flagD)
                            .append("% ,最低扣款1铜,不退还")
                            .toString();
                }
                this.writeText("id.info2", priceInfo);
                this.writeText("id.info3",
                        new StringBuffer().append("拍卖时长（单位：小时,最短")
                                .append(Game.hero.questSlot.flagB).append("小时,最长")
                                .append(Game.hero.questSlot.flagF).append("小时）")
                                .toString());
                Object setPriceView = this.findView("id.inputName");
                if (setPriceView != null) {
                    ((EditText) setPriceView).setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(3) });
                }
                // Prices of currency type 0 are entered in whole units and multiplied by 10000 in
                // onClick, so the field is capped at 5 digits: 99999 becomes 999990000, which
                // still fits an int. Other types allow 8 digits with no multiplier.
                int setPriceLimit = 8;
                if (moneyType == 0) {
                    setPriceLimit = 5;
                }
                setPriceView = this.findView("id.input_price");
                if (setPriceView != null) {
                    ((EditText) setPriceView).setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(setPriceLimit) });
                }
                setPriceView = this.findView("id.input_high_price");
                if (setPriceView != null) {
                    ((EditText) setPriceView).setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(setPriceLimit) });
                }
                setPriceView = this.findView("id.input_time");
                if (setPriceView != null) {
                    ((EditText) setPriceView).setFilters(new InputFilter[] {
                            new InputFilter.LengthFilter(3) });
                }
                break;

            // Shows the remaining HP and MP reserves and presets both recovery spinners from
            // ByteUtil.trueFlag and catchFlag.
            case 21: // After-fight recovery settings
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.set_afterfight"), null, false);
                this.writeText("id.info1",
                        new StringBuffer().append("生命储值剩余：").append(Game.hero.hpReserve)
                                .toString());
                this.writeText("id.info2",
                        new StringBuffer().append("内力储值剩余：").append(Game.hero.mpReserve)
                                .toString());
                Object cureHpView = this.findView("id.cure_hp_spinner");
                if (cureHpView != null) {
                    ((Spinner) cureHpView).setSelection(ByteUtil.trueFlag);
                }
                Object cureMpView = this.findView("id.cure_mp_spinner");
                if (cureMpView != null) {
                    ((Spinner) cureMpView).setSelection(ByteUtil.catchFlag);
                }
                break;

            // Payload layout: byte 3 is the title length read unsigned, the title starts at byte
            // 4, then a 2-byte big-endian description length followed by the description. A title
            // length of 6 puts the description length at bytes 10 and 11 and its text from byte
            // 12.
            case 22: // Server-defined text prompt
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.inputstring"), null, false);
                int titleLen = extraData[3] & 255;
                String selectTitle = ByteUtil.decodeUtf8(extraData, 4, titleLen);
                int descOffset = 4 + titleLen;
                String selectDesc = ByteUtil.decodeUtf8(extraData, descOffset + 2,
                        ByteUtil.readBigEndian(extraData, descOffset, 2));
                this.writeText("id.InputName_Lable", selectTitle);
                this.writeText("id.info", selectDesc);
                break;

            // The guild name is taken from extraData through encodeUtf16 and then decodeUtf8;
            // onClick only fills an empty reason field.
            case 23: // Guild war declaration
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.union_battle"), null, false);
                String unionName = ByteUtil.decodeUtf8(
                        ByteUtil.encodeUtf16(extraData, 0, -1), 0, -1);
                this.writeText("id.info",
                        new StringBuffer().append("将向帮会：").append(unionName)
                                .append(" 发起帮战！").toString());
                break;

            // Prefills the account name when supplied; the other fields are read in onClick.
            case 27: // Bind account ID
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.accsafe_bind_id"), null, false);
                if (extraData != null) {
                    this.writeText("id.inputName", ByteUtil.decodeUtf8(extraData, 0, -1));
                }
                break;

            // Kinds 28 and 29 share one layout and differ only in the packet id chosen in onClick.
            case 28: // Account freeze dialogs
            case 29:
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.freeze"), null, false);
                if (extraData != null) {
                    this.writeText("id.inputName", ByteUtil.decodeUtf8(extraData, 0, -1));
                }
                break;

            // Kinds 30 and 33 reuse one confirmation layout; the OK and Return labels are
            // rewritten per kind, which works because Button is a TextView.
            case 30: // Safe lock activate confirmation
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.safe_lock"), null, false);
                this.writeText("id.InputName_Lable",
                        "激活安全锁后可以开启物品保护功能，确保个人财产安全。每次登陆后第一次拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，需要输入安全锁密码。\n是否激活？");
                this.writeText("id.OK_Button", "激活");
                this.writeText("id.Return_Button", "取消");
                break;

            // Opens the password-setting form straight away, the same form kind 30 switches to
            // after its confirmation.
            case 31: // Set new safe lock password
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.safe_lock_set"), null, false);
                this.writeText("id.InputName_Lable",
                        "激活安全锁后可以开启物品保护功能，确保个人财产安全。每次登陆后第一次拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，需要输入安全锁密码。\n是否激活？");
                break;

            // Unlock form: one password field, with the OK label changed to the unlock wording.
            case 32: // Unlock safe lock (enter password)
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.safe_lock_input"), null, false);
                this.writeText("id.InputName_Lable",
                        "解除安全锁后，拍卖/交易/贩卖物品/丢弃道具/打造/炼化/强化/消费天空币和工资将不再需要输入安全锁密码。您可以自由的交易和消费了，您下线后安全锁将自动开启。");
                this.writeText("id.OK_Button", "解除");
                break;

            // Same layout as kind 30 with the closing text; pressing OK switches to the kind 34
            // password form.
            case 33: // Safe lock deactivate confirmation
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.safe_lock"), null, false);
                this.writeText("id.InputName_Lable",
                        "安全锁关闭后将不在对您的个人财产进行保护，每次登陆后进行拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，不再需要输入安全锁密码。\n是否关闭？");
                this.writeText("id.OK_Button", "关闭");
                this.writeText("id.Return_Button", "取消");
                break;

            case 34: // Close safe lock (enter password)
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.safe_lock_input"), null, false);
                this.writeText("id.InputName_Lable",
                        "安全锁关闭后将不在对您的个人财产进行保护，每次登陆后进行拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，不再需要输入安全锁密码。\n是否关闭？");
                this.writeText("id.Return_Button", "取消");
                break;

            // Both kinds show the selected item and its stack count; only kind 36 presets the
            // currency spinner, position 0 for defaultType 0 and position 1 for defaultType 100,
            // leaving it as inflated for any other type.
            case 35: // Own shop set price
            case 36:
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.ownshop_setprice"), null, false);
                this.writeText("id.info1",
                        new StringBuffer().append("物品：")
                                .append(screen.selectedItem.name).append("\n现有数量：")
                                .append(screen.selectedItem.stackCount)
                                .toString());
                this.writeText("id.info2", "货币类型");
                this.writeText("id.TextView02", "物品单价");
                if (dialogKind == 36) {
                    Object moneyTypeSpinner = this.findView("id.input_money_type");
                    if (screen.selectedItem.defaultType == 0) {
                        ((Spinner) moneyTypeSpinner).setSelection(0);
                    } else if (screen.selectedItem.defaultType == 100) {
                        ((Spinner) moneyTypeSpinner).setSelection(1);
                    }
                }
                break;

            // Only the return label is set here; the view's other contents are not touched.
            case 37: // Web view
                this.rootView = Game.host.getActivity().getLayoutInflater()
                        .inflate(Game.resources.idOf("layout.web_view"), null, false);
                this.writeText("id.Return_Button", "返回游戏");
                break;
        }

        // Binds OK and Return for every kind that produced a view, including the coded buttons of
        // kind 18.
        if (this.rootView != null) {
            Object okButtonView = this.findView("id.OK_Button");
            if (okButtonView != null) {
                ((Button) okButtonView).setOnClickListener(this);
            }
            Object returnButtonView = this.findView("id.Return_Button");
            if (returnButtonView != null) {
                ((Button) returnButtonView).setOnClickListener(this);
            }
        }
    }

    /**
     * Resolves a resource name through Game.resources.idOf and searches under rootView. Any
     * exception during lookup is swallowed and gives null, as does a null rootView, so every
     * caller must handle a missing view.
     */
    private View findView(String viewId) {
        if (this.rootView != null) {
            try {
                int resourceId = Game.resources.idOf(viewId);
                return this.rootView.findViewById(resourceId);
            } catch (Exception exception) {
            }
        }
        return null;
    }

    /**
     * Returns the view's text, or the empty string when the view is missing, so callers can call
     * length() without a null check. The view must be a TextView or a subclass such as EditText or
     * Button.
     */
    public final String readText(String viewId) {
        Object view = this.findView(viewId);
        if (view != null) {
            return ((TextView) view).getText().toString();
        }
        return "";
    }

    /**
     * Returns true only when the view exists and its text was set; callers here ignore the result,
     * so writing to a view a layout lacks does nothing.
     */
    public final boolean writeText(String viewId, String text) {
        Object view = this.findView(viewId);
        if (view != null) {
            ((TextView) view).setText(text);
            return true;
        }
        return false;
    }

    /**
     * Returns the spinner's selected position, or -1 both when the view is missing and when
     * nothing is selected; callers clamp -1 to 0 or use it to mean "all".
     */
    public final int selectedIndex(String viewId) {
        Object spinnerView = this.findView(viewId);
        if (spinnerView != null) {
            if (((AdapterView) spinnerView).getSelectedItemPosition() != -1) {
                return ((AdapterView) spinnerView).getSelectedItemPosition();
            }
            return -1;
        }
        return -1;
    }

    /**
     * Only the net-type group is handled; a checked id other than net0, net1 or net2 leaves the
     * info text as it was.
     */
    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (radioGroup.getId() == Game.resources.idOf("id.nettype_group")) {
            if (checkedId == Game.resources.idOf("id.net0")) {
                this.writeText("id.info",
                        "CMNET，即移动互联网，联网速度较快，移动用户推荐，但少数手机不支持这种连接。");
            } else if (checkedId == Game.resources.idOf("id.net1")) {
                this.writeText("id.info",
                        "CMWAP，即移动梦网，会自动使用代理服务器，大多数手机默认连接方式，但此方法有时会很慢，此时请尝试选择CMNET。");
            } else if (checkedId == Game.resources.idOf("id.net2")) {
                this.writeText("id.info",
                        "UNINET，联通和电信用户推荐使用。");
            }
        }
    }

    /**
     * Handles every button of every dialog kind. An early return after a Toast leaves the dialog
     * open and skips all the final steps, so the user can correct the input.
     */
    @Override
    public final void onClick(View clickedView) {
        // Set false only by the safe-lock confirmations, which stay on screen with a new form
        // instead of returning to the callback page.
        boolean closeDialog = true;
        if (clickedView.getId() == Game.resources.idOf("id.OK_Button")) {
            // Set true by each kind that has already sent its request and hidden the input; kinds
            // that only validate leave it false and raise Game.inputConfirmed after the switch.
            boolean closeScreen = false;
            switch (this.dialogType) {
                case 1: // Name input
                    String resultText = this.readText("id.inputName");
                    if (resultText == null || resultText.length() == 0) {
                        return;
                    }
                    // Removes carriage returns and line feeds while copying into trimmedChars.
                    // Because the new array starts zero-filled, input made only of line breaks
                    // leaves trimmedChars[0] as '\0' and the click is ignored; "\nAb" is written
                    // back as "Ab".
                    if (resultText.length() > 0) {
                        char[] charArray = resultText.toCharArray();
                        char[] trimmedChars = new char[charArray.length];
                        int readIdx = 0;
                        int writeIdx = 0;
                        while (readIdx != charArray.length) {
                            int currentIdx = readIdx++;
                            char ch = charArray[currentIdx];
                            if (ch != '\r' && ch != '\n') {
                                trimmedChars[writeIdx++] = ch;
                            }
                        }
                        if (trimmedChars[0] == '\0') {
                            return;
                        }
                        String filteredText = new String(trimmedChars, 0, writeIdx);
                        this.writeText("id.inputName", filteredText);
                    }
                    break;

                // Registration only validates here: all three fields filled, name and password 4
                // to 16 characters, and confirmation equal to the password. Nothing is sent, so
                // Game.inputConfirmed is set after the switch.
                case 9: // Registration
                    if (this.readText("id.inputName").equals("")
                            || this.readText("id.InputPassword").equals("")
                            || this.readText("id.NewPassword").equals("")) {
                        Toast.makeText(Game.host.getActivity(),
                                "请分别输入账户名、密码和确认密码。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String regName = this.readText("id.inputName");
                    if (regName == null || regName.length() < 4 || regName.length() > 16) {
                        Toast.makeText(Game.host.getActivity(),
                                "账户名长度必须在4-16个字符之间。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String regPassword = this.readText("id.InputPassword");
                    if (regPassword == null || regPassword.length() < 4
                            || regPassword.length() > 16) {
                        Toast.makeText(Game.host.getActivity(),
                                "密码长度必须在4-16个字符之间。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String regConfirm = this.readText("id.NewPassword");
                    if (!regPassword.equals(regConfirm)) {
                        Toast.makeText(Game.host.getActivity(),
                                "两次输入的密码不一致。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;

                // Packs card number and password for id 1843 as operator byte, 2-byte big-endian
                // card value, number length, number bytes, password length, password bytes.
                case 10: // Submit charge card
                    if (this.readText("id.input_card").length() == 0
                            || this.readText("id.input_cardpass").length() == 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请分别输入充值卡号和密码。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    byte[] cardNumberBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.input_card")), 0, -1);
                    byte[] cardPasswordBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.input_cardpass")), 0, -1);
                    // With 6 number bytes and 4 password bytes the buffer is 4+6+1+4 = 15 long:
                    // number at 4 to 9, password length at 10, password at 11 to 14.
                    byte[] chargeData = new byte[4 + cardNumberBytes.length + 1
                            + cardPasswordBytes.length];
                    // Operator 1 is sent as 1, 2 as 2 and 3 as 12; any other operator leaves byte
                    // 0 at zero.
                    if (screen.cardOperator == 1) {
                        chargeData[0] = 1;
                    } else if (screen.cardOperator == 2) {
                        chargeData[0] = 2;
                    } else if (screen.cardOperator == 3) {
                        chargeData[0] = 12;
                    }
                    // writeBigEndian is given the value, a width of 2 bytes, the buffer and the
                    // offset, so the card value takes bytes 1 and 2.
                    ByteUtil.writeBigEndian(screen.cardValue, 2, chargeData, 1);
                    chargeData[3] = (byte) cardNumberBytes.length;
                    System.arraycopy(cardNumberBytes, 0, chargeData, 4, cardNumberBytes.length);
                    int passwordOffset = 4 + cardNumberBytes.length;
                    chargeData[passwordOffset] = (byte) cardPasswordBytes.length;
                    System.arraycopy(cardPasswordBytes, 0, chargeData, passwordOffset + 1,
                            cardPasswordBytes.length);
                    Game.net.send(1843, chargeData);
                    screen.hideInput();
                    closeScreen = true;
                    break;

                // The two length ranges differ per kind: kind 25 checks the first password field
                // against 6 to 12 and kind 26 the new one; all other cases use 4 to 16. The Toast
                // wording follows whichever range was exceeded.
                case 15: // Password changes
                case 24:
                case 25:
                case 26:
                    int minConfirmLen = 4;
                    int maxConfirmLen = 16;
                    if (this.dialogType == 25) {
                        minConfirmLen = 6;
                        maxConfirmLen = 12;
                    }

                    int minNewLen = 4;
                    int maxNewLen = 16;
                    if (this.dialogType == 26) {
                        minNewLen = 6;
                        maxNewLen = 12;
                    }

                    if (this.readText("id.inputName").length() == 0
                            || this.readText("id.InputPassword").length() == 0
                            || this.readText("id.NewPassword").length() == 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请分别输入账户名、密码和确认密码。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String accountName = this.readText("id.inputName");
                    if (accountName.length() < 4 || accountName.length() > 16) {
                        Toast.makeText(Game.host.getActivity(),
                                "账户名长度应该在4-16个字符之间。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Checks the first password field; a maximum below 16 marks the
                    // advanced-password range, which selects the 6-to-12 message.
                    String oldPassword = this.readText("id.InputPassword");
                    if (oldPassword.length() < minConfirmLen
                            || oldPassword.length() > maxConfirmLen) {
                        if (maxConfirmLen < 16) {
                            Toast.makeText(Game.host.getActivity(),
                                    "高级密码长度应该在6-12个字符之间。",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Game.host.getActivity(),
                                    "密码长度应该在4-16个字符之间。",
                                    Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    String newPasswordStr = this.readText("id.NewPassword");
                    if (newPasswordStr.length() < minNewLen || newPasswordStr.length() > maxNewLen) {
                        if (maxNewLen < 16) {
                            Toast.makeText(Game.host.getActivity(),
                                    "高级密码长度应该在6-12个字符之间。",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Game.host.getActivity(),
                                    "密码长度应该在4-16个字符之间。",
                                    Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // The new password must match the confirmation field exactly before anything
                    // is encoded or sent.
                    String confirmPasswordStr = this.readText("id.ConfirmPassword");
                    if (!newPasswordStr.equals(confirmPasswordStr)) {
                        Toast.makeText(Game.host.getActivity(),
                                "两次输入的密码不一致。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The account name is stored on the screen before sending, and kinds 27 do the
                    // same.
                    screen.accountName = this.readText("id.inputName");
                    byte[] accountBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.inputName")), 0, -1);
                    byte[] oldPwdBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.InputPassword")), 0, -1);
                    byte[] newPwdBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.NewPassword")), 0, -1);

                    // With no server info, or a version below 1100, the account server connection
                    // is opened and Game.accountRequestPending is raised before sending.
                    if (Game.serverInfo == null || Game.serverInfo.version < 1100) {
                        screen.connectAccountServer();
                        Game.accountRequestPending = true;
                    }

                    // Layout is three length-prefixed fields in a row. For lengths 5, 6 and 8 the
                    // buffer is 22 bytes: account length at 0, account 1 to 5, old length at 6,
                    // old 7 to 12, new length at 13, new 14 to 21.
                    byte[] changePassData = new byte[accountBytes.length + 1
                            + oldPwdBytes.length + 1 + newPwdBytes.length + 1];
                    changePassData[0] = (byte) accountBytes.length;
                    System.arraycopy(accountBytes, 0, changePassData, 1, accountBytes.length);
                    int pwdLenIdx = accountBytes.length + 1;
                    changePassData[pwdLenIdx] = (byte) oldPwdBytes.length;
                    System.arraycopy(oldPwdBytes, 0, changePassData, pwdLenIdx + 1,
                            oldPwdBytes.length);
                    int newPwdLenIdx = pwdLenIdx + 1 + oldPwdBytes.length;
                    changePassData[newPwdLenIdx] = (byte) newPwdBytes.length;
                    System.arraycopy(newPwdBytes, 0, changePassData, newPwdLenIdx + 1,
                            newPwdBytes.length);

                    // Kinds 15 and 24 send 1015, 26 sends 1019 and 25 sends 1021; the zero
                    // fallback cannot be reached from the case labels above.
                    int packetId;
                    if (this.dialogType == 24 || this.dialogType == 15) {
                        packetId = 1015;
                    } else if (this.dialogType == 26) {
                        packetId = 1019;
                    } else if (this.dialogType == 25) {
                        packetId = 1021;
                    } else {
                        packetId = 0;
                    }

                    Game.net.send(packetId, changePassData);
                    screen.hideInput();
                    closeScreen = true;
                    break;

                // Sends id 1841 as question type, 2-byte big-endian text length and the text. The
                // type is the spinner position plus one, so position 0 sends 1; with no selection,
                // -1 plus 1 gives 0, which is clamped to 1.
                case 12: // GM Question
                    String questionText = this.readText("id.inputName");
                    if (questionText.length() == 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请输入内容。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int qaType = this.selectedIndex("id.QA_TypeSpin");
                    byte qaTypeByte = (byte) (qaType + 1);
                    if (qaTypeByte <= 0) {
                        qaTypeByte = 1;
                    }
                    byte[] questionBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(questionText), 0, -1);
                    // If encoding gives null, a 3-byte packet with length 0 is still sent.
                    byte[] questionData;
                    if (questionBytes != null) {
                        questionData = new byte[3 + questionBytes.length];
                        questionData[0] = qaTypeByte;
                        ByteUtil.writeBigEndian(questionBytes.length, 2, questionData, 1);
                        System.arraycopy(questionBytes, 0, questionData, 3, questionBytes.length);
                    } else {
                        questionData = new byte[3];
                        questionData[0] = qaTypeByte;
                        ByteUtil.writeBigEndian(0L, 2, questionData, 1);
                    }
                    Game.net.send(1841, questionData);
                    screen.hideInput();
                    closeScreen = true;
                    break;

                // Builds an 11-byte settings packet for id 1857: bytes 0 and 1 are 5 and 6, byte 2
                // the one-based quality, then four pairs whose first bytes are 1, 2, 3 and 4,
                // holding HP choice, HP percent, MP choice and MP percent.
                case 16: // Auto-medicine settings
                    byte[] automedData = new byte[11];
                    automedData[0] = 5;
                    automedData[1] = 6;
                    int automedQuality = this.selectedIndex("id.automed_quality");
                    if (automedQuality < 0) {
                        automedQuality = 0;
                    }
                    // Adds one back to the quality position, the reverse of the minus one used
                    // when presetting the spinner.
                    automedQuality++;
                    automedData[2] = (byte) automedQuality;
                    automedQuality = this.selectedIndex("id.automed_hp");
                    if (automedQuality < 0) {
                        automedQuality = 0;
                    }
                    automedData[3] = 1;
                    automedData[4] = (byte) automedQuality;
                    // The percent is seek-bar progress plus 10, so progress 70 sends 80; without
                    // the bar 80 is used.
                    int hpPercent;
                    Object hpSeekBar = this.findView("id.automed_hp_per");
                    if (hpSeekBar != null) {
                        hpPercent = ((SeekBar) hpSeekBar).getProgress() + 10;
                    } else {
                        hpPercent = 80;
                    }
                    automedData[5] = 2;
                    automedData[6] = (byte) hpPercent;
                    automedQuality = this.selectedIndex("id.automed_mp");
                    if (automedQuality < 0) {
                        automedQuality = 0;
                    }
                    automedData[7] = 3;
                    automedData[8] = (byte) automedQuality;
                    int mpPercent;
                    Object mpSeekBar = this.findView("id.automed_mp_per");
                    if (mpSeekBar != null) {
                        mpPercent = ((SeekBar) mpSeekBar).getProgress() + 10;
                    } else {
                        mpPercent = 80;
                    }
                    automedData[9] = 4;
                    automedData[10] = (byte) mpPercent;
                    Game.net.send(1857, automedData);
                    screen.hideInput();
                    closeScreen = true;
                    break;

                // The stored setting is the checked button's position among the group's children
                // minus one. Position 2 stores 1 and turns useWap on; nothing checked gives -1,
                // then -2, which is replaced by 1.
                case 17: // Net type selection
                    Object netTypeGroup = this.findView("id.nettype_group");
                    int netTypeIndex = -1;
                    if (netTypeGroup != null
                            && ((RadioGroup) netTypeGroup).getCheckedRadioButtonId() >= 0) {
                        netTypeIndex = ((RadioGroup) netTypeGroup).indexOfChild(
                                ((RadioGroup) netTypeGroup).findViewById(
                                        ((RadioGroup) netTypeGroup).getCheckedRadioButtonId()));
                    }
                    netTypeIndex--;
                    ByteUtil.returnFlags = (byte) netTypeIndex;
                    if (ByteUtil.returnFlags < 0) {
                        ByteUtil.returnFlags = 1;
                    }
                    // useWap follows the stored value, so it is true only when returnFlags ends up
                    // as 1; the setting is then saved.
                    PacketConnection.useWap = ByteUtil.returnFlags == 1;
                    ByteUtil.saveSettings();
                    break;

                // Each non-empty amount must parse as an int of at least 0; a negative value or a
                // parse failure shows the same Toast and keeps the dialog open. Empty fields pass,
                // and nothing is sent here.
                case 18: // Guild wage allocation
                    for (int idx = ItemRecord2.names.length - 1; idx > 0; idx--) {
                        try {
                            if (this.amountFields[idx - 1].getText().toString() != null
                                    && this.amountFields[idx - 1].getText().toString()
                                            .length() != 0) {
                                if (Integer.parseInt(this.amountFields[idx - 1].getText()
                                        .toString()) < 0) {
                                    Toast.makeText(Game.host.getActivity(),
                                            "请输入大于0的整数",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        } catch (Exception exception) {
                            Toast.makeText(Game.host.getActivity(),
                                    "请输入大于0的整数",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    break;

                // Works out rows per page from screen height minus fixed margins, divided by row
                // height. With height 320, level image width 10, line height 16 and icon width 20,
                // the row height is max(16, 22) = 22 and rows are (320-60-12-64)/22 = 8.
                case 19: // Auction search
                    int itemNameWidth = 2 + Game.itemIcons.frames[0].getWidth();
                    int colWidth = Game.lineHeight > itemNameWidth ? Game.lineHeight : itemNameWidth;
                    int levelWidth = Game.uiImages.frames[143].getWidth();
                    screen.rowsPerPage = (byte) ((Game.screenHeight - 60
                            - (levelWidth + 2) - Game.lineHeight * 4) / colWidth);

                    byte[] searchNameBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.inputName")), 0, -1);
                    // Empty level fields are replaced by "0" first, so the parse checks below and
                    // the level bytes always find a number.
                    if (this.readText("id.item_high_level").length() == 0) {
                        this.writeText("id.item_high_level", "0");
                    }
                    if (this.readText("id.item_low_level").length() == 0) {
                        this.writeText("id.item_low_level", "0");
                    }
                    try {
                        if (Integer.parseInt(this.readText("id.item_high_level")) < 0
                                || Integer.parseInt(this.readText("id.item_low_level")) < 0) {
                            Toast.makeText(Game.host.getActivity(),
                                    "请输入大于或等于0的整数。",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception exception) {
                        Toast.makeText(Game.host.getActivity(),
                                "请输入大于或等于0的整数。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The short 4-byte form is used only when name, type and both levels are all
                    // empty. Otherwise the buffer is 12 bytes plus the name: byte 3 is 1, byte 4
                    // the name length, the name from byte 5, then type, quality and levels.
                    byte[] searchData;
                    if ((searchNameBytes == null || searchNameBytes.length <= 0)
                            && this.selectedIndex("id.item_type") <= 0
                            && this.readText("id.item_high_level").length() == 0
                            && this.readText("id.item_low_level").length() == 0) {
                        searchData = new byte[4];
                    } else {
                        // With a 4-byte name the buffer is 16 long, searchIdx is 9, and type,
                        // quality, low and high levels land at 9, 11, 14 and 15; without a name
                        // they land at 5, 7, 10 and 11.
                        int dataLen = 11 + 1;
                        if (searchNameBytes != null && searchNameBytes.length > 0) {
                            dataLen += searchNameBytes.length;
                        }
                        searchData = new byte[dataLen];
                        searchData[3] = 1;
                        searchData[4] = (byte) 0;
                        int searchIdx = 5;
                        if (searchNameBytes != null) {
                            searchData[4] = (byte) searchNameBytes.length;
                            System.arraycopy(searchNameBytes, 0, searchData, 5,
                                    searchNameBytes.length);
                            searchIdx = 5 + searchNameBytes.length;
                        }
                        // Spinner position 0 is the "all" entry and sends type 0; position n sends
                        // Game.itemTypeCodes[n-1].
                        int typeIdx = this.selectedIndex("id.item_type");
                        byte typeValue = 0;
                        if (typeIdx > 0) {
                            typeValue = Game.itemTypeCodes[typeIdx - 1];
                        }
                        searchData[searchIdx] = typeValue;

                        // Quality and level bytes sit at fixed offsets after the type; the gaps stay zero
                        int qualityIdx = this.selectedIndex("id.item_quality");
                        searchData[searchIdx + 2] = (byte) (qualityIdx < 0 ? 0 : qualityIdx);
                        searchData[searchIdx + 5] = (byte) Integer.parseInt(
                                this.readText("id.item_low_level"));
                        searchData[searchIdx + 6] = (byte) Integer.parseInt(
                                this.readText("id.item_high_level"));
                    }

                    // Bytes 0 and 1 get the value 1 in big-endian order for both forms.
                    ByteUtil.writeBigEndian(1L, 2, searchData, 0);
                    // The page is the list index divided by rows per page, and byte 2 is that
                    // page's first row: list index 17 with 8 rows gives page 2 and byte 16.
                    screen.pageIndex = (byte) (screen.listIndex / screen.rowsPerPage);
                    searchData[2] = (byte) (screen.pageIndex * screen.rowsPerPage);
                    screen.lastSearchRequest = searchData;
                    // Byte 5 of the buffer returned by sendTracked serves as the request id. It is
                    // both awaited and stored in requestSeqs[0], so the auction list can
                    // match the reply.
                    byte[] searchRespData = Game.net.sendTracked(
                            screen.auctioneerId, Game.hero.entityId, searchData, 1661);
                    Game.net.send(1661, searchRespData[5], searchRespData, 30000);
                    Game.hero.requestSeqs[0] = searchRespData[5];
                    if (Game.hero.questSlot != null) {
                        Game.hero.questSlot.slotWeights[0] = 1;
                        Game.hero.questSlot.slotLevels[0] = 0;
                    }
                    // The list is marked unloaded before screen 1205 opens, so it waits for the
                    // matching reply.
                    screen.auctionListLoaded = false;
                    screen.hideInput();
                    screen.openScreen(1205);
                    closeScreen = true;
                    break;

                // First check: any filled field must parse to a value of at least 0. Then count,
                // start price and buy-out price must be positive, the start price must be below
                // the buy-out price, and the time must be filled.
                case 20: // Set auction price
                    try {
                        if ((this.readText("id.input_count").length() != 0
                                && Integer.parseInt(this.readText("id.input_count")) < 0)
                                || (this.readText("id.input_price").length() != 0
                                && Integer.parseInt(this.readText("id.input_price")) < 0)
                                || (this.readText("id.input_high_price").length() != 0
                                && Integer.parseInt(this.readText("id.input_high_price")) < 0)
                                || (this.readText("id.input_time").length() != 0
                                && Integer.parseInt(this.readText("id.input_time")) < 0)) {
                            Toast.makeText(Game.host.getActivity(),
                                    "请输入大于或等于0的整数。",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception exception) {
                        Toast.makeText(Game.host.getActivity(),
                                "请输入大于或等于0的整数。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (this.readText("id.input_count").length() == 0
                            || Integer.parseInt(this.readText("id.input_count")) <= 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请填写出售商品的数量。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (this.readText("id.input_price").length() == 0
                            || Integer.parseInt(this.readText("id.input_price")) <= 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请填写拍卖价，且不能为0。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (this.readText("id.input_high_price").length() == 0
                            || Integer.parseInt(this.readText("id.input_high_price")) <= 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请填写一口价，且不能为0。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (Integer.parseInt(this.readText("id.input_price"))
                            >= Integer.parseInt(this.readText("id.input_high_price"))) {
                        Toast.makeText(Game.host.getActivity(),
                                "为了保证您的利益，一口价必须高于拍卖价。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (this.readText("id.input_time").length() == 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请填写拍卖时长。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A time outside questSlot.flagB to flagF is replaced with the nearest bound
                    // and the click returns, so the user sees the corrected value and presses OK
                    // again.
                    if (Integer.parseInt(this.readText("id.input_time")) < Game.hero.questSlot.flagB) {
                        Toast.makeText(Game.host.getActivity(),
                                "拍卖时长小于最短时长，默认帮你填入最短时长！",
                                Toast.LENGTH_SHORT).show();
                        this.writeText("id.input_time",
                                Integer.toString(Game.hero.questSlot.flagB));
                        return;
                    }

                    if (Integer.parseInt(this.readText("id.input_time")) > Game.hero.questSlot.flagF) {
                        Toast.makeText(Game.host.getActivity(),
                                "拍卖时长大于最大时长，默认帮你填入最大时长！",
                                Toast.LENGTH_SHORT).show();
                        this.writeText("id.input_time",
                                Integer.toString(Game.hero.questSlot.flagF));
                        return;
                    }

                    // Fixed 19-byte layout: bag index (bagNumber-1), that bag's row flag, slot,
                    // 4-byte type id, 2-byte count, currency byte, 4-byte start price, 4-byte
                    // buy-out price, and one byte of hours.
                    byte[] auctionSetData = new byte[19];
                    auctionSetData[0] = (byte) (screen.selectedItem.bagNumber - 1);
                    auctionSetData[1] = Game.hero.rowFlags[screen.selectedItem.bagNumber - 1];
                    auctionSetData[2] = (byte) screen.selectedItem.slotIndex;
                    ByteUtil.writeBigEndian(screen.selectedItem.typeId, 4,
                            auctionSetData, 3);
                    ByteUtil.writeBigEndian(
                            Integer.parseInt(this.readText("id.input_count")),
                            2, auctionSetData, 7);
                    // Currency type 6 is sent as 100.
                    auctionSetData[9] = Game.hero.questSlot.slotInfo[0];
                    if (auctionSetData[9] == 6) {
                        auctionSetData[9] = 100;
                    }
                    // Type 0 prices are multiplied by 10000, so an entry of 5 is sent as 50000;
                    // other currencies are sent as typed.
                    int priceMultiplier = auctionSetData[9] == 0 ? 10000 : 1;
                    ByteUtil.writeBigEndian(
                            Integer.parseInt(this.readText("id.input_price"))
                                    * priceMultiplier,
                            4, auctionSetData, 10);
                    ByteUtil.writeBigEndian(
                            priceMultiplier
                                    * Integer.parseInt(this.readText("id.input_high_price")),
                            4, auctionSetData, 14);
                    // The hours are narrowed to one byte; a value above 127 becomes negative in
                    // the byte.
                    auctionSetData[18] = (byte) Integer.parseInt(
                            this.readText("id.input_time"));
                    // Unlike search, the result of sendTracked is not kept; the request is sent
                    // under id 1663.
                    Game.net.sendTracked(
                            screen.auctioneerId, Game.hero.entityId,
                            auctionSetData, 1663);
                    screen.hideInput();
                    closeScreen = true;
                    break;

                // Five bytes for id 1857, the same id as auto-medicine: 2, then pairs 7 with the
                // HP choice and 8 with the MP choice, each position clamped to 0 when nothing is
                // selected.
                case 21: // After-fight recovery settings
                    byte[] afterfightData = new byte[5];
                    afterfightData[0] = 2;
                    int hpCureQuality = this.selectedIndex("id.cure_hp_spinner");
                    if (hpCureQuality < 0) {
                        hpCureQuality = 0;
                    }
                    afterfightData[1] = 7;
                    afterfightData[2] = (byte) hpCureQuality;
                    hpCureQuality = this.selectedIndex("id.cure_mp_spinner");
                    if (hpCureQuality < 0) {
                        hpCureQuality = 0;
                    }
                    afterfightData[3] = 8;
                    afterfightData[4] = (byte) hpCureQuality;
                    Game.net.send(1857, afterfightData);
                    screen.hideInput();
                    closeScreen = true;
                    break;

                // Only checks that the answer is not empty; the text stays in the field and
                // Game.inputConfirmed is set below.
                case 22: // Server-defined text prompt
                    if (this.readText("id.inputName").length() == 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "输入不能为空",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;

                // An empty reason is replaced with the "none" text so the field never reads back
                // empty.
                case 23: // Guild war declaration
                    if (this.readText("id.inputName").length() == 0) {
                        this.writeText("id.inputName", "无");
                    }
                    break;

                // Requires name, advanced password, real name and an id number entered twice the
                // same way before opening the account server connection.
                case 27: // Bind account ID
                    if (this.readText("id.inputName").length() == 0
                            || this.readText("id.InputPassword").length() == 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请输入用户名和高级密码。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (this.readText("id.RealName").length() == 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请输入您的真实姓名，与有效证件一致。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (this.readText("id.AccID").length() == 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请输入您有效证件号码。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!this.readText("id.AccID").equals(this.readText("id.Confirm_AccID"))) {
                        Toast.makeText(Game.host.getActivity(),
                                "两次输入的证件号码不一致。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    screen.accountName = this.readText("id.inputName");
                    byte[] bindAccountBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.inputName")), 0, -1);
                    byte[] bindPasswordBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.InputPassword")), 0, -1);
                    byte[] bindRealNameBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.RealName")), 0, -1);
                    byte[] bindIdBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.AccID")), 0, -1);
                    screen.connectAccountServer();
                    Game.accountRequestPending = true;
                    // Layout: account, password and real name each length-prefixed, then the id
                    // type byte, then the id length and id. These fields use five bytes beyond the
                    // text, so the sixth extra byte at the end stays zero.
                    byte[] bindData = new byte[bindAccountBytes.length + 6
                            + bindPasswordBytes.length + bindRealNameBytes.length
                            + bindIdBytes.length];
                    bindData[0] = (byte) bindAccountBytes.length;
                    System.arraycopy(bindAccountBytes, 0, bindData, 1,
                            bindAccountBytes.length);
                    int bindPwdLenIdx = bindAccountBytes.length + 1;
                    bindData[bindPwdLenIdx] = (byte) bindPasswordBytes.length;
                    System.arraycopy(bindPasswordBytes, 0, bindData,
                            bindPwdLenIdx + 1, bindPasswordBytes.length);
                    int realNameLenIdx = bindPwdLenIdx + 1 + bindPasswordBytes.length;
                    bindData[realNameLenIdx] = (byte) bindRealNameBytes.length;
                    System.arraycopy(bindRealNameBytes, 0, bindData,
                            realNameLenIdx + 1, bindRealNameBytes.length);
                    int accIdLenIdx = realNameLenIdx + 1 + bindRealNameBytes.length;
                    // The id type is the spinner position plus one, or 0 when the spinner is
                    // missing or has no selection.
                    Object accTypeView = this.findView("id.acc_type");
                    if (accTypeView != null
                            && ((Spinner) accTypeView).getSelectedItemPosition() != -1) {
                        bindData[accIdLenIdx] = (byte) (((Spinner) accTypeView)
                                .getSelectedItemPosition() + 1);
                        accIdLenIdx++;
                    } else {
                        bindData[accIdLenIdx] = (byte) 0;
                        accIdLenIdx++;
                    }
                    bindData[accIdLenIdx++] = (byte) bindIdBytes.length;
                    System.arraycopy(bindIdBytes, 0, bindData, accIdLenIdx,
                            bindIdBytes.length);
                    Game.net.send(1022, bindData);
                    screen.hideInput();
                    closeScreen = true;
                    break;

                // Kind 28 sends 1024 and 29 sends 1025. Both send account, password and id, each
                // length-prefixed; the buffer has five bytes beyond the text and the prefixes use
                // three, so the last two stay zero.
                case 28: // Account freeze requests
                case 29:
                    if (this.readText("id.inputName").length() == 0
                            || this.readText("id.InputPassword").length() == 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请输入用户名和高级密码。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (this.readText("id.AccID").length() == 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "请输入有效证件号码。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    byte[] freezeAccountBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.inputName")), 0, -1);
                    byte[] freezePasswordBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.InputPassword")), 0, -1);
                    byte[] freezeIdBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.AccID")), 0, -1);
                    screen.connectAccountServer();
                    Game.accountRequestPending = true;
                    byte[] freezeData = new byte[freezeAccountBytes.length + 5
                            + freezePasswordBytes.length + freezeIdBytes.length];
                    freezeData[0] = (byte) freezeAccountBytes.length;
                    System.arraycopy(freezeAccountBytes, 0, freezeData, 1,
                            freezeAccountBytes.length);
                    int freezePwdLenIdx = freezeAccountBytes.length + 1;
                    freezeData[freezePwdLenIdx] = (byte) freezePasswordBytes.length;
                    System.arraycopy(freezePasswordBytes, 0, freezeData,
                            freezePwdLenIdx + 1, freezePasswordBytes.length);
                    int freezeIdLenIdx = freezePwdLenIdx + 1 + freezePasswordBytes.length;
                    freezeData[freezeIdLenIdx] = (byte) freezeIdBytes.length;
                    System.arraycopy(freezeIdBytes, 0, freezeData,
                            freezeIdLenIdx + 1, freezeIdBytes.length);
                    int freezePacketId = this.dialogType == 28 ? 1024 : 1025;
                    Game.net.send(freezePacketId, freezeData);
                    screen.hideInput();
                    closeScreen = true;
                    break;

                // Confirming does not send anything; it replaces the form with the password form
                // for the next step.
                case 30: // Safe lock activate
                case 33: // Safe lock deactivate
                    // A fresh layout is inflated, shown with setContentView and then bound again,
                    // since the old listeners belonged to the discarded views. dialogType changes
                    // to 31 so the next OK runs the password branch.
                    if (this.dialogType == 30) {
                        this.rootView = null;
                        this.rootView = Game.host.getActivity().getLayoutInflater()
                                .inflate(Game.resources.idOf("layout.safe_lock_set"),
                                        null, false);
                        this.dialogType = 31;
                        this.writeText("id.InputName_Lable",
                                "激活安全锁后可以开启物品保护功能，确保个人财产安全。每次登陆后第一次拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，需要输入安全锁密码。\n是否激活？");
                        this.writeText("id.OK_Button", "确定");
                        this.writeText("id.Return_Button", "返回");
                        Game.host.getActivity().setContentView(this.rootView);
                        Object okBtn = this.findView("id.OK_Button");
                        if (okBtn != null) {
                            ((Button) okBtn).setOnClickListener(this);
                        }
                        Object returnBtn = this.findView("id.Return_Button");
                        if (returnBtn != null) {
                            ((Button) returnBtn).setOnClickListener(this);
                        }
                    } else {
                        this.rootView = Game.host.getActivity().getLayoutInflater()
                                .inflate(Game.resources.idOf("layout.safe_lock_input"),
                                        null, false);
                        this.writeText("id.InputName_Lable",
                                "安全锁关闭后将不在对您的个人财产进行保护，每次登陆后进行拍卖/交易/邮寄付费邮件/贩卖物品/丢弃物品/打造/炼化/强化/消费天空币和工资时，不再需要输入安全锁密码。\n是否关闭？");
                        this.writeText("id.Return_Button", "取消");
                        Game.host.getActivity().setContentView(this.rootView);
                        // Switches to kind 34 after showing the unlock-style password form, so the
                        // next OK sends packet 1934.
                        this.dialogType = 34;
                        Object okBtn = this.findView("id.OK_Button");
                        if (okBtn != null) {
                            ((Button) okBtn).setOnClickListener(this);
                        }
                        Object returnBtn = this.findView("id.Return_Button");
                        if (returnBtn != null) {
                            ((Button) returnBtn).setOnClickListener(this);
                        }
                    }
                    // The dialog stays on screen with the password step
                    closeDialog = false;
                    break;

                // All three kinds need a password of at least 6 characters; kind 31 also needs a
                // new password of at least 6 characters and a matching confirmation.
                case 31: // Set new safe lock password
                case 32: // Unlock safe lock
                case 34: // Close safe lock
                    this.readText("id.inputName");
                    String slockPassword = this.readText("id.inputPassword");
                    if (slockPassword.length() == 0
                            || (this.dialogType == 31
                                    && (this.readText("id.inputNewPassword").length() == 0
                                            || this.readText(
                                                    "id.inputConfirmPassword").length() == 0))) {
                        Toast.makeText(Game.host.getActivity(),
                                "请输入完整内容。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (this.readText("id.inputPassword").length() < 6
                            || (this.dialogType == 31
                                    && this.readText("id.inputNewPassword").length() < 6)) {
                        Toast.makeText(Game.host.getActivity(),
                                "密码长度不能小于六个字符。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (this.dialogType == 31
                            && !this.readText("id.inputNewPassword")
                                    .equals(this.readText("id.inputConfirmPassword"))) {
                        Toast.makeText(Game.host.getActivity(),
                                "两次输入的密码不一致。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    byte[] slockPassBytes = ByteUtil.encodeUtf16(
                            ByteUtil.toUtf8Bytes(this.readText("id.inputPassword")), 0, -1);
                    byte[] slockNewPassBytes = null;
                    // Kind 31 sends current and new password, each length-prefixed; kinds 32 and
                    // 34 send only the current one. With lengths 6 and 8 the kind 31 buffer is 16
                    // bytes, with the second length at 7.
                    byte[] slockData;
                    if (this.dialogType == 31) {
                        slockNewPassBytes = ByteUtil.encodeUtf16(
                                ByteUtil.toUtf8Bytes(this.readText("id.inputNewPassword")),
                                0, -1);
                        slockData = new byte[slockPassBytes.length + 1
                                + 1 + slockNewPassBytes.length];
                    } else {
                        slockData = new byte[slockPassBytes.length + 1];
                    }
                    slockData[0] = (byte) slockPassBytes.length;
                    System.arraycopy(slockPassBytes, 0, slockData, 1,
                            slockPassBytes.length);
                    int slockNewPassIdx = slockPassBytes.length + 1;
                    if (this.dialogType == 31) {
                        slockData[slockNewPassIdx] = (byte)
                                slockNewPassBytes.length;
                        System.arraycopy(slockNewPassBytes, 0, slockData,
                                slockNewPassIdx + 1, slockNewPassBytes.length);
                    }
                    // Kind 31 sends 1932, 32 sends 1933 and 34 sends 1934.
                    int slockPacketId = 0;
                    if (this.dialogType == 31) {
                        slockPacketId = 1932;
                    } else if (this.dialogType == 32) {
                        slockPacketId = 1933;
                    } else if (this.dialogType == 34) {
                        slockPacketId = 1934;
                    }
                    Game.net.send(slockPacketId, slockData);
                    screen.hideInput();
                    closeScreen = true;
                    break;

                // Only checks the input: count must be positive and no more than the selected
                // stack, and the unit price must be positive. Nothing is sent here, so
                // Game.inputConfirmed is set afterwards.
                case 35: // Own shop set price
                case 36:
                    try {
                        if (this.readText("id.input_count").length() == 0
                                || Integer.parseInt(this.readText("id.input_count")) <= 0) {
                            Toast.makeText(Game.host.getActivity(),
                                    "请填写准备出售商品的数量。",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (Integer.parseInt(this.readText("id.input_count")) > screen.selectedItem.stackCount) {
                            Toast.makeText(Game.host.getActivity(),
                                    "请填写正确的商品数量",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (this.readText("id.input_price").length() == 0
                                || Integer.parseInt(this.readText("id.input_price")) <= 0) {
                            Toast.makeText(Game.host.getActivity(),
                                    "请填写商品的单价。",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        // a number too large for an int
                        Toast.makeText(Game.host.getActivity(),
                                "请输入大于0的整数",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;

                // Nothing to check; the edited text stays in the field for the caller.
                case 2: // Edit text field (receiver/title/content)
                    break;

                // Empty content is refused for every chat kind before any channel is chosen.
                case 3: // Public chat
                case 4: // Private chat
                case 5:
                    if (this.readText("id.input_content").length() == 0) {
                        Toast.makeText(Game.host.getActivity(),
                                "不能发送空内容。",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Public chat maps the spinner position back to a type: 0 to 3, 1 to 1, 2 to
                    // 6, 3 to 7, the reverse of the constructor. The target is cleared.
                    byte sendType = 4;
                    byte channelType = (byte) screen.chatType;
                    if (this.dialogType != 4) {
                        int channel = this.selectedIndex("id.chat_channel");
                        if (channel == 0) {
                            channelType = 3;
                        }
                        if (channel == 1) {
                            channelType = 1;
                        }
                        if (channel == 2) {
                            channelType = 6;
                        }
                        if (channel == 3) {
                            channelType = 7;
                        }
                        // The fifth channel always sends with type 4
                        if (channel != 4) {
                            sendType = channelType;
                        }
                        screen.chatTarget = null;
                    } else {
                        // Private chat needs a receiver name, which becomes screen.chatTarget, and
                        // it is sent with the chatType the constructor set to 5.
                        if (this.readText("id.inputName").length() == 0) {
                            Toast.makeText(Game.host.getActivity(),
                                    "请输入接收人名字。",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        screen.chatTarget = this.readText("id.inputName");
                        sendType = channelType;
                    }
                    // screen.chatTag is passed along with the content even though it was already
                    // appended to the text when the form opened.
                    screen.sendChat(sendType, screen.chatTag, screen.chatTarget,
                            this.readText("id.input_content"));
                    screen.hideInput();
                    closeScreen = true;
                    break;

                default:
                    break;
            }

            // Kinds that only validated leave their values in the views and raise this flag
            // instead.
            if (!closeScreen) {
                Game.inputConfirmed = true;
            }
        } else if (clickedView.getId() == Game.resources.idOf("id.face_Button")) {
            // The face button opens screen 1219. Like the item and task buttons, it then also
            // falls through to the page restore below.
            screen.openScreen(1219);
        } else if (clickedView.getId() == Game.resources.idOf("id.item_Button")) {
            // The current text is parsed first so an item link already present sets
            // screen.linkedItem and blocks a second one.
            screen.extractItemLink(this.readText("id.input_content"));
            if (screen.linkedItem != null) {
                Toast.makeText(Game.host.getActivity(),
                        "只能添加一个物品。",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            screen.openScreen(1126);
        } else if (clickedView.getId() == Game.resources.idOf("id.task_Button")) {
            // Same one-link rule as for items, using the task link format written by the
            // constructor.
            screen.extractTaskLink(this.readText("id.input_content"));
            if (screen.linkedTask != null) {
                Toast.makeText(Game.host.getActivity(),
                        "只能添加一个任务。",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            screen.openScreen(1123);
        } else {
            // Any other button, such as Return, only hides the input.
            screen.hideInput();
        }
        // Runs for every click that reaches the end, including picker buttons and the safe-lock
        // step switch.
        Game.inputActive = false;
        // The page is cleared and then set to the callback page given at construction; the
        // safe-lock confirmations skip this so their new form stays up.
        if (closeDialog) {
            SwordMIDlet.appHandler.setPage((Page) null);
            SwordMIDlet.appHandler.setPage(this.callback);
        }
        SwordCanvas.clearInput();
    }

    /**
     * Keeps the percent labels in step with the bars, using the same plus-10 offset as the presets
     * and onClick.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (seekBar.getId() == Game.resources.idOf("id.automed_hp_per")) {
            this.writeText("id.hppercent_lable",
                    new StringBuffer().append("剩余HP百分比 ")
                            .append(progress + 10).append("%").toString());
        } else if (seekBar.getId() == Game.resources.idOf("id.automed_mp_per")) {
            this.writeText("id.mppercent_lable",
                    new StringBuffer().append("剩余MP百分比 ")
                            .append(progress + 10).append("%").toString());
        }
    }

    /**
     * Both touch callbacks are required by OnSeekBarChangeListener and do nothing; the labels
     * update only in onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
