package app.ui;

import IxviLix.SwordCanvas;
import app.ui3.Painter;
import midp.core.midlet.Midlet;

/**
 * The renderer SwordCanvas creates and locks: each frame prepare updates the current screen (boot,
 * login, role choice, loading, the world and its panels) from time and input, and render draws it.
 * It also runs the menus (MenuItem2) and their scripts.
 */
public final class ArtifactScreen extends Game {

    // Key bits of SwordCanvas.keyMap: digits and the D-pad / soft keys.
    static final int KEY_UP = 4 | 16384, KEY_DOWN = 256 | 65536, KEY_LEFT = 16 | 32768, KEY_RIGHT = 64 | 8192,
            KEY_FIRE = 32 | 131072, KEY_MENU = 4096, KEY_BACK = 262144;

    public MenuItem2 activeMenu;
    public String menuTitle;
    /** Frames that threw since the last good one; SwordCanvas resets after more than 20. */
    int failures;

    public ArtifactScreen() {
        // Boot steps that need no page run now; the last one, which opens the first screen, runs
        // on the first frame once the canvas is shown.
        while (runState < 4) {
            boot();
        }
        world = mapData = questBook = new TileMap();
    }

    // =====================================================================
    // Frame
    // =====================================================================

    public final void prepare(Painter g, Stage current) {
        long t = ByteUtil.timeMillis();
        now = t;
        frameTime = t;
        currentTime = t & 0xfffffffL;
        gameTime = currentTime;
        tickTime = t;
        serverTime = clock.now() / 1000L;
        frameTick++;
        frameTicks++;
        frameCount++;
        animTick++;
        if (runState < 6) {
            boot();
            return;
        }
        if (currentServer != null && serverInfo != currentServer) {
            // the server chosen from packet 1010's list
            serverInfo = profile = currentServer;
            version = currentServer.version;
        }
        inputState.flags = SwordCanvas.isKeyHeld(KEY_UP | KEY_DOWN | KEY_LEFT | KEY_RIGHT) || SwordCanvas.touching ? 1 : 0;
        if (loginSent && partyLoaded && (state == 40 || state == 12)) {
            loginSent = false;
            switchScreen(15);
        }
        PromptBox prompt = state >= 1100 && prompts.size > 0 ? (PromptBox) prompts.items[0] : null;
        if (!SwordCanvas.touching && (confirmText != null || prompt != null || menuOpen)) {
            SwordCanvas.pointerX = -1; // a tap on a box or menu is no walk once the box is gone
        }
        if (confirmText != null) {
            updateConfirm();
        } else if (prompt != null) {
            updatePrompt(prompt);
        } else if (menuOpen && activeMenu != null) {
            updateMenuKeys();
            activeMenu.applyResult(this);
        } else {
            update(current != null ? current : screen);
        }
        if (actors != null && hero != null && state >= 1100) {
            actors.setTime(gameTime);
            actors.advanceAll();
        }
        if (idleTimeout > 0 && state >= 1100 && net != null && t - SwordCanvas.lastEventTime > idleTimeout) {
            // the server's idle limit (packet 2021): the session ends and the login shows
            net.closeSession();
            net = null;
            hero = null;
            switchScreen(12);
            showNotice("长时间未操作，已断开连接", (byte) 5, 0);
        }
        if ((frameTick & 63) == 0) {
            loadAssets();
        }
        eventLog.flush();
        requestResources();
    }

    /** Keys over the open menu: up/down move the cursor over its entries, fire chooses one, back goes up a level. */
    private void updateMenuKeys() {
        ObjectList items = activeMenu.children;
        int n = items != null ? items.size : 0;
        if (SwordCanvas.isKeyPressed(KEY_BACK)) {
            Widget.resultCode = 268435456;
        } else if (n > 0) {
            if (menuIndex >= n || ((Widget) items.items[menuIndex]).id != Widget.touchId) {
                menuIndex = 0; // a menu just opened
            }
            if (SwordCanvas.isKeyPressed(KEY_UP)) {
                menuIndex = (menuIndex + n - 1) % n;
            } else if (SwordCanvas.isKeyPressed(KEY_DOWN)) {
                menuIndex = (menuIndex + 1) % n;
            } else if (SwordCanvas.isKeyPressed(KEY_FIRE)) {
                Widget.resultCode = ((Widget) items.items[menuIndex]).id;
            }
            cursorVisible = true;
            Widget.touchState = -1;
            Widget.touchId = ((Widget) items.items[menuIndex]).id;
        }
    }

    /**
     * The buttons of a choice box lines high, where drawChoiceBox draws them: a tap picks a
     * button and fires it, left/up and right/down move. Returns the index after that.
     */
    private int tapOrMove(int index, int n, int lines) {
        int bh = lineHeight * lines + 20, by = ((screenHeight - bh) >> 1) + bh - lineHeight - 10;
        for (int i = 0; i < n; i++) {
            int bx = choiceX(i, n);
            if (SwordCanvas.isReleasedIn(bx - 30, by, bx + 30, by + lineHeight + 4)) {
                index = i;
                SwordCanvas.setPressedKeys(131072);
            }
        }
        if (n > 0 && SwordCanvas.isKeyPressed(KEY_LEFT | KEY_UP)) {
            return (index + n - 1) % n;
        } else if (n > 0 && SwordCanvas.isKeyPressed(KEY_RIGHT | KEY_DOWN)) {
            return (index + 1) % n;
        }
        return index;
    }

    private void updateConfirm() {
        int n = confirmLabels != null ? confirmLabels.length : 1;
        confirmIndex = tapOrMove(confirmIndex, n, 3);
        if (SwordCanvas.isKeyPressed(KEY_LEFT | KEY_UP | KEY_RIGHT | KEY_DOWN)) {
            return; // moved
        } else if (SwordCanvas.isKeyPressed(KEY_BACK)) {
            closeOverlay();
        } else if (SwordCanvas.isKeyPressed(KEY_FIRE)) {
            // "取消", "确定": the second label confirms
            boolean yes = confirmLabels == null || confirmIndex == n - 1;
            Runnable action = confirmYes;
            closeOverlay();
            if (yes && action != null) {
                action.run();
            }
        }
    }

    int promptChoice;

    /**
     * The first server prompt (packet 1528) over the world: a choice is answered with its
     * command, the prompt's payload and the choice's value; Back answers a cancel choice (value
     * 0) if there is one. A prompt past its duration goes unanswered.
     */
    private void updatePrompt(PromptBox p) {
        int n = p.choiceCount;
        boolean done = p.duration > 0 && now - p.startTime > p.duration;
        if (!done) {
            promptChoice = tapOrMove(promptChoice, n, 4);
            boolean moved = n > 0 && SwordCanvas.isKeyPressed(KEY_LEFT | KEY_UP | KEY_RIGHT | KEY_DOWN);
            if (!moved && SwordCanvas.isKeyPressed(KEY_FIRE)) {
                if (n > 0) {
                    answerPrompt(p, p.choiceValues[Math.min(promptChoice, n - 1)]);
                }
                done = true;
            } else if (!moved && SwordCanvas.isKeyPressed(KEY_BACK)) {
                if (p.hasCancel) {
                    answerPrompt(p, (byte) 0);
                }
                done = true;
            }
        }
        if (done) {
            SwordCanvas.clearInput();
            prompts.remove(p);
            promptChoice = 0;
        }
    }

    private void answerPrompt(PromptBox p, byte value) {
        int l = p.payload != null ? p.payload.length : 0;
        byte[] b = new byte[l + 1];
        if (l > 0) {
            System.arraycopy(p.payload, 0, b, 0, l);
        }
        b[l] = value;
        p.answered = true;
        if (net != null && p.commandId != 0) {
            net.send(p.commandId & 0xffff, b);
        }
    }

    private void drawPrompt(Painter g, PromptBox p) {
        int by = drawChoiceBox(g, 4, p.choiceLabels, p.choiceCount, promptChoice);
        g.setColor(ByteUtil.getColor(p.style & 7));
        ByteUtil.drawTextAligned(g, p.text != null ? p.text : "", screenWidth >> 1, by + 8, screenWidth - 100, 17);
    }

    /** Per-screen update: dialogs' answers, list selection, the world. */
    private void update(Stage s) {
        switch (s.id) {
            case 2:
                updateNetType();
                if (!inputActive && dialog == null && state == 2) {
                    // dismissed: the stored net type stays
                    switchScreen(12);
                }
                break;
            case 12:
            case 13:
                updateLogin();
                if (!inputActive) {
                    updateList(s, Texts.startMenuItems.length);
                }
                break;
            case 15:
                updateList(s, partyCount + (partyCount < 4 ? 1 : 0));
                break;
            case 16:
                updateRoleCreate();
                if (!inputActive) {
                    updateList(s, 4);
                }
                break;
            case 10:
                updateLoading();
                break;
            case 30:
                if (ByteUtil.timeMillis() - s.openedAt > 90000L && net != null) {
                    net.handleEvent(PacketConnection.NO_REPLY);
                }
                break;
            case 40:
                // connecting: a dropped link or a minute without the role list goes back to the login
                if (disconnected || net == null || ByteUtil.timeMillis() - s.openedAt > 60000L) {
                    loginSent = false;
                    if (net != null) {
                        net.disconnect();
                    }
                    net = null;
                    switchScreen(12);
                }
                break;
            case 1100:
                updateWorld();
                break;
            default:
                updatePanel(s);
                break;
        }
    }

    /** Up/down (or a tap on a row) moves the row, fire runs it, back closes the screen. */
    private void updateList(Stage s, int count) {
        Pane p = s.panel;
        p.count = count;
        int top = listTop(), rh = rowHeight(), first = firstRow(p.row);
        for (int i = first; i < count; i++) {
            int y = top + (i - first) * rh;
            if (SwordCanvas.isReleasedIn(20, y, screenWidth - 20, y + rh - 1)) {
                p.row = i;
                activate(s, i);
                return;
            }
        }
        if (SwordCanvas.isKeyPressed(KEY_UP) && count > 0) {
            p.row = (p.row + count - 1) % count;
        } else if (SwordCanvas.isKeyPressed(KEY_DOWN) && count > 0) {
            p.row = (p.row + 1) % count;
        } else if (SwordCanvas.isKeyPressed(KEY_FIRE) && count > 0) {
            activate(s, p.row);
        } else if (SwordCanvas.isKeyPressed(KEY_BACK)) {
            back(s);
        }
    }

    private void back(Stage s) {
        SwordCanvas.clearInput();
        switch (s.id) {
            case 12:
                showConfirm("退出游戏？", Texts.cancelConfirmLabels, true);
                break;
            case 15:
                if (net != null) {
                    net.closeSession();
                    net = null;
                }
                switchScreen(12);
                break;
            case 16:
                switchScreen(15);
                break;
            case 1134:
                if (hero.units != null && net != null) {
                    net.sendAck(PacketConnection.TRADE_CANCEL, (byte) 0); // the trade ends: 1405 closes it on both sides
                    break;
                }
                // falls through: the own shop closes
            default:
                closeScreen();
                break;
        }
    }

    /** Row i of screen s was chosen. */
    private void activate(Stage s, int i) {
        SwordCanvas.clearInput();
        switch (s.id) {
            case 12:
            case 13:
                startMenu(i);
                break;
            case 15:
                if (i < partyCount) {
                    // Texts.loginActions: 进入游戏, 删除, 返回 (roleAction)
                    int y = listTop() + (i - firstRow(i)) * rowHeight();
                    showMenu(actionMenu(Texts.loginActions), (screenWidth >> 1) + 40, y);
                } else {
                    switchScreen(16);
                }
                break;
            case SHOPS:
                // the shop chosen: its goods (1952) open STALL over the list
                if (net != null) {
                    net.queryBytes(REQ_STALL, ((Integer) selected(s.ui)).intValue());
                }
                break;
            case HELP:
                Object node = selected(s.ui);
                if (node instanceof QuestNode && ((QuestNode) node).children != null) {
                    openScreen(HELP, HELP); // a level down: its entries
                }
                break;
            case ACCOUNT:
                // Texts.accountActions in the order of their dialogs, 24 to 29; the answer comes on the account server's link
                connectAccountServer();
                showInput(24 + i, null);
                break;
            case 16:
                createJob = i >> 1;
                createSex = i & 1;
                showInput(1, null);
                break;
            case 1219:
                // emote i (its row's icon, minLevel): %I(i), the icon the chat text draws; back to the chat dialog with it
                chatTag = "%I(" + i + ")";
                closeScreen();
                showInput(dialogKind, chatTarget != null && dialogKind == 4
                        ? ByteUtil.encodeUtf16(ByteUtil.toUtf8Bytes(chatTarget), 0, -1) : null);
                break;
            case 1209:
                // the option's next value is sent (1857: n, key, value); the server's 1856 shows it here
                Header o = options[i];
                if (o.offset > 0 && net != null) {
                    net.send(1857, new byte[] {1, o.kind, o.data[(optionSelections[i] + 1) % o.offset]});
                }
                break;
            case 1211:
                // the shop's charge tab: the platform charge of the chosen amount, or without the platform its charge card
                if (Midlet.activity != null && Midlet.activity.isEmpty()) {
                    platformCharge(Texts.rechargeAmounts[i]);
                } else {
                    cardValueIndex = i;
                    cardValue = Texts.rechargeAmounts[i];
                    showInput(10, null);
                }
                break;
            case 1200:
                if (i == 2) {
                    openScreen(1211, s.id);
                } else if (net != null) {
                    net.requestMall(i); // its goods come as a shop (1563)
                }
                break;
            default:
                showNotice(Texts.featureClosedMessage, (byte) 2, 0);
                break;
        }
    }

    /** Texts.startMenuItems: quick register, continue, platform login, login, help, repair, account, about, quit. */
    private void startMenu(int i) {
        switch (i) {
            case 0:
                loginMode = 2;
                connectAccountServer();
                if (net != null) {
                    autoLogin = true;
                    net.quickRegister();
                    openScreen(1013, 0, 12);
                    screen.returnTo = 12;
                }
                break;
            case 1:
                if (account != null && account.length() > 0 && password != null && password.length() > 0) {
                    sendLogin("");
                } else {
                    showInput(8, null);
                }
                break;
            case 2:
                startPlatformLogin();
                if (!platformLoginPending) {
                    showInput(9, null);
                }
                break;
            case 3:
                showInput(8, account != null && account.length() > 0 ? ByteUtil.encodeUtf16(ByteUtil.toUtf8Bytes(account), 0, 0) : null);
                break;
            case 4:
                if (rootNode == null) {
                    // the help tree the server sent (1867) is kept in store "mainmenu"
                    byte[] tree = ByteUtil.readRecord((byte) 2);
                    if (tree != null) {
                        reader.readNodeTree(tree, 0);
                    }
                }
                openScreen(HELP, 12);
                break;
            case 5:
                showConfirm("修复：清除已下载的资源？", Texts.cancelConfirmLabels, new Runnable() {
                    public void run() {
                        repair();
                    }
                });
                break;
            case 6:
                openScreen(ACCOUNT, 12);
                break;
            case 7:
                openScreen(ABOUT, 12);
                break;
            default:
                showConfirm("退出游戏？", Texts.cancelConfirmLabels, true);
                break;
        }
    }

    /**
     * 修复游戏, once confirmed: the record stores go (the login's stays) and the resource index
     * starts over from the bundled records, so the records the server sent are fetched again.
     */
    final void repair() {
        int kb = ResourceCache.usedSpace() >> 10;
        ResourceCache.closeRecords();
        ResourceCache.init();
        ResourceCache.clearFailed();
        ResourceCache.clearPending();
        rootNode = topNode = null;
        showNotice("修复完成，已清除" + kb + "K资源", (byte) 2, 0);
    }

    /** Entry index of the role list's menu (Texts.loginActions) for the selected role: enter, delete (asked first), back. */
    private void roleAction(int index) {
        final int i = screen.panel.row;
        if (index == 0) {
            enterRole(i);
        } else if (index == 1 && i < partyCount) {
            showConfirm("删除角色" + roleName(partyMembers[i]) + "？", Texts.cancelConfirmLabels, new Runnable() {
                public void run() {
                    if (net != null) {
                        net.deleteRole(roleId(partyMembers[i]));
                    }
                }
            });
        }
    }

    private void updateWorld() {
        if (hero == null) {
            return;
        }
        if (SwordCanvas.isKeyPressed(KEY_MENU)
                || SwordCanvas.isReleasedIn(0, screenHeight - lineHeight - 4, 60, screenHeight)) {
            SwordCanvas.clearInput();
            openMainMenu();
            return;
        }
        if (SwordCanvas.isKeyPressed(KEY_BACK)) {
            SwordCanvas.clearInput();
            showConfirm("退出游戏？", Texts.cancelConfirmLabels, true);
            return;
        }
        if (SwordCanvas.isDragIn(0, screenHeight - lineHeight - 4, 60, screenHeight)) {
            SwordCanvas.pointerX = -1; // a touch on 菜单 is no walk
        }
        // the HUD's last chat lines (drawHud): a tap on one opens its menu (Texts.channelMenuItems)
        int chatY = bottomBarY > 0 ? bottomBarY : screenHeight - 40, lines = Math.min(3, chatLog.size);
        if (lines > 0 && SwordCanvas.isDragIn(0, chatY - lines * lineHeight, screenWidth >> 1, chatY)) {
            SwordCanvas.pointerX = -1;
        }
        if (lines > 0 && SwordCanvas.isReleasedIn(0, chatY - lines * lineHeight, screenWidth >> 1, chatY - 1)) {
            int y = SwordCanvas.releaseY;
            chatPick = (ChatMessage) chatLog.items[chatLog.size - lines + (y - chatY + lines * lineHeight) / lineHeight];
            socialTarget = null;
            SwordCanvas.clearInput();
            showMenu(actionMenu(Texts.channelMenuItems), 10, y);
            return;
        }
        updateNpcs();
        hero.updateInput();
        // the camera follows the hero, kept inside the map
        cameraX = Math.max(0, Math.min(hero.posX - (screenWidth >> 1), world.pixelWidth - screenWidth));
        cameraY = Math.max(0, Math.min(hero.posY - (screenHeight >> 1), world.viewHeightPx - screenHeight));
        if (actors != null) {
            actors.updateVisibleSet(hero.posX, hero.posY);
            actors.repartition(cameraX, cameraY, cameraX + screenWidth, cameraY + screenHeight);
            actors.setView((short) cameraX, (short) cameraY, screenWidth, screenHeight);
        }
    }

    /** The world's menu: an entry or a group of entries per panel, each entry running a script that opens it. */
    final void openMainMenu() {
        String[][] names = {{"角色", "状态", "背包", "法宝", "坐骑", "装备"}, {"任务"}, {"社交", "好友", "邮件", "聊天", "帮会"},
                {"世界", "地图", "排行", "活动"}, {"商城"},
                {"设置", "辅助设置", "用户中心", "系统设置", "激活安全锁", "解除安全锁", "关闭安全锁", "客服提问"}, {"退出游戏"}};
        // screen ids; below 0: -1 user center, -6 quit, else the input dialog of that kind (-3 chat, -16 auto-medicine,
        // -30/-32/-33 safe lock, -12 GM question)
        int[][] ids = {{0, 1131, 1127, 1254, 1178, EQUIPMENT}, {1122}, {0, 1137, 1138, -3, 1193}, {0, WORLD_MAP, 1210, 1112}, {1200},
                {0, -16, -1, 1209, -30, -32, -33, -12}, {-6}};
        String[] top = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            top[i] = names[i][0];
        }
        MenuItem2 root = actionMenu(top);
        for (int i = 0; i < names.length; i++) {
            MenuItem2 item = (MenuItem2) root.children.items[i];
            if (names[i].length == 1) {
                item.script = openScript(ids[i][0]);
                continue;
            }
            item.menuId = -1; // a group: choosing it shows its entries
            for (int j = 1; j < names[i].length; j++) {
                MenuItem2 entry = new MenuItem2(200 + i * 10 + j, 0, names[i][j], 0, j);
                entry.parentMenu = item;
                entry.advance = item.advance;
                entry.script = openScript(ids[i][j]);
                item.addChild(entry);
            }
        }
        showMenu(root, 10, screenHeight - lineHeight - 4); // grows up from 菜单
    }

    /**
     * A script that opens screen id (1210: asks for the rankings' page tree, whose 1837 opens it; 1193 asks for the
     * guild list (1874) too, and for a role in a guild opens its panel 1190 over it), or below 0: -1 user center, -6
     * quit, else the input dialog of that kind.
     */
    private static byte[] openScript(int id) {
        return id == 1210 ? new byte[] {0, 5, 1, 0, 2, (byte) (PacketConnection.RANK_PAGES >> 8), (byte) PacketConnection.RANK_PAGES}
                : id == 1193 && hero.guildId != 0 ? new byte[] {0, 15, 1, 0, 2, (byte) (PacketConnection.GUILDS >> 8),
                        (byte) PacketConnection.GUILDS, 2, 0, 2, (byte) (id >> 8), (byte) id, 2, 0, 2, (byte) (1190 >> 8), (byte) 1190}
                : id == 1193 ? new byte[] {0, 10, 1, 0, 2, (byte) (PacketConnection.GUILDS >> 8), (byte) PacketConnection.GUILDS, 2, 0, 2,
                        (byte) (id >> 8), (byte) id}
                : id > 0 ? new byte[] {0, 5, 2, 0, 2, (byte) (id >> 8), (byte) id}
                : id == -1 ? new byte[] {0, 4, 4, 0, 1, 3}
                : id == -6 ? new byte[] {0, 3, 6, 0, 0} : new byte[] {0, 4, 8, 0, 1, (byte) -id};
    }

    // =====================================================================
    // Scripts
    // =====================================================================

    /**
     * Runs a script's records from off: [u8 op][u16 length][body]. Ops: 1 send [u16 command]
     * payload, 2 open screen [u16 id], 3 close screen, 4 platform service [u8 1 login, 2 charge
     * u16 amount, 3 user center], 5 notice [text], 6 quit (asks first), 7 switch screen [u16 id],
     * 8 input dialog [u8 kind].
     */
    public final void runScript(byte[] script, int off, boolean keepMenu, short ownerId, String label) {
        if (script == null && activeMenu != null && activeMenu.findItem(ownerId, label) != null) {
            // an entry of a panel's action menu (actionMenu): the panel runs it
            menuOpen = false;
            activeMenu = null;
            panelAction(ownerId, label);
            return;
        }
        if (script == null || script.length < 2) {
            return;
        }
        if (!keepMenu) {
            menuOpen = false;
            activeMenu = null;
        }
        int end = Math.min(script.length, off + 2 + ByteUtil.readBigEndian(script, off, 2));
        int p = off + 2;
        while (p + 3 <= end) {
            int op = script[p] & 0xff;
            int l = ByteUtil.readBigEndian(script, p + 1, 2);
            int b = p + 3;
            switch (op) {
                case 1:
                    dataReady = false; // the answer's data is not there yet: a first 1837 opens its screen
                    if (net != null && l >= 2) {
                        byte[] payload = new byte[l - 2];
                        System.arraycopy(script, b + 2, payload, 0, payload.length);
                        net.send(ByteUtil.readBigEndian(script, b, 2), payload);
                    }
                    break;
                case 2:
                    openScreen(ByteUtil.readBigEndian(script, b, 2), state);
                    if (label != null) {
                        panelTitle = label;
                    }
                    break;
                case 3:
                    closeScreen();
                    break;
                case 4:
                    if (script[b] == 1) {
                        startPlatformLogin();
                    } else if (script[b] == 2) {
                        platformCharge(ByteUtil.readBigEndian(script, b + 1, 2));
                    } else {
                        openUserCenter();
                    }
                    break;
                case 5:
                    showNotice(ByteUtil.decodeUtf8(script, b, l), (byte) 2, 0);
                    break;
                case 6:
                    showConfirm("退出游戏？", Texts.cancelConfirmLabels, true);
                    break;
                case 7:
                    switchScreen(ByteUtil.readBigEndian(script, b, 2));
                    break;
                case 8:
                    showInput(script[b] & 0xff, null);
                    break;
                default:
                    break;
            }
            p = b + l;
        }
    }

    /** After repeated failed frames: overlays and menus go, and the screen starts over. */
    public final void reset() {
        clearOverlay();
        activeMenu = null;
        menuOpen = false;
        SwordCanvas.clearInput();
        if (hero != null && mapLoaded()) {
            switchScreenNow(1100);
        } else {
            resetView();
        }
    }

    // =====================================================================
    // NPCs: a map sprite of packet 1527 (ScriptBlock, TileMap.spriteList) is an NPC with its
    // function records. Talking to it shows them as a menu; an entry runs the server's script
    // (op 1 asks the server, whose answer opens the quest dialog, a panel or a prompt), and a
    // quest record without one opens the held quest's dialog (1120), where it is accepted or
    // handed in.
    // =====================================================================

    /** How near (in map units) an NPC is for fire to talk to it. */
    static final int TALK_RANGE = 48;
    /** Accepts the quest the NPC dialog shows, or hands it in: [u16 quest id][u8 chosen reward, 255 none]; 1520 answers. */
    static final int REQ_QUEST = 1519;
    /** Travel to a held quest's hand-in NPC (u16 quest id); 1650 answers with the hero's new place. */
    static final int REQ_QUEST_TRAVEL = 1522;
    /** The NPC dialog's menu for a quest offered (not held); a held one has Texts.inventoryActions. */
    static final String[] QUEST_OFFER_ACTIONS = {"查看物品", "接受任务"};

    /** The NPC talked to last: the world's menu shows its records. */
    private ScriptBlock talkBlock;

    /** A tap on an NPC, or fire with one within TALK_RANGE of the hero, talks to it. */
    private void updateNpcs() {
        Actor npc = null;
        if (SwordCanvas.releaseX >= 0 && SwordCanvas.isReleasedIn(0, 0, screenWidth, screenHeight)) {
            npc = actors.pickAt(SwordCanvas.releaseX + cameraX, SwordCanvas.releaseY + cameraY);
        } else if (SwordCanvas.isKeyPressed(KEY_FIRE)) {
            int near = TALK_RANGE;
            for (int i = 0; i < world.spriteList.size; i++) {
                Actor a = actors.findById(((ScriptBlock) world.spriteList.items[i]).id);
                int d = a != null ? ByteUtil.distance(a.posX - hero.posX, a.posY - hero.posY) : near;
                if (d < near) {
                    near = d;
                    npc = a;
                }
            }
        }
        if (npc != null && world.findSpriteById(npc.entityId) != null) {
            SwordCanvas.clearInput();
            talk(npc);
        } else if (npc != null && npc.isNpc && !BattleHero.isValidTarget(npc) && npc != hero) {
            // another player (no target to fight): its menu (Texts.socialActions; a team member's: Texts.teamMemberActions)
            SwordCanvas.clearInput();
            socialTarget = npc;
            chatPick = null;
            boolean member = BattleHero.indexOfReverse(npc.entityId, hero.teamMembers, hero.teamSize) != -1;
            showMenu(actionMenu(member ? Texts.teamMemberActions : Texts.socialActions), npc.posX - cameraX + 16,
                    npc.posY - cameraY);
        }
    }

    /** The player whose menu (Texts.socialActions) was opened by a tap; null after an NPC's menu. */
    private Actor socialTarget;
    /** The chat line whose menu (Texts.channelMenuItems) was opened by a tap; null after an NPC's or a player's menu. */
    private ChatMessage chatPick;

    /**
     * An entry of a chat line's menu: 频道发言 opens the channel talk dialog (kind 5), 私聊 the private chat to its sender,
     * 查看任务 the dialog of the quest the line links when the hero holds it; 查看摊位, 加好友, 组队 and 黑名单 ask about its sender,
     * 举报 opens the GM question dialog (kind 12), 聊天设置 the settings (1209).
     */
    private void chatAction(String label) {
        ChatMessage m = chatPick;
        chatPick = null;
        if (label.equals("频道发言")) {
            showInput(5, null);
        } else if (label.equals("私聊") && m.senderName.length() > 0 && !m.senderName.equals(hero.name)) {
            showInput(4, ByteUtil.encodeUtf16(ByteUtil.toUtf8Bytes(m.senderName), 0, -1));
        } else if (label.equals("查看任务") && hero.findQuest(m.tagValue) != null) {
            trackedQuest = hero.findQuest(m.tagValue); // the line's quest link (ts), held: its dialog
            openDialog(1120, 1100);
        } else if (label.equals("查看摊位") && net != null) {
            net.queryBytes(REQ_STALL, m.timestamp); // the sender's shop (1952) opens STALL
        } else if (label.equals("查看详情") && net != null) {
            inspect(m.timestamp, m.senderName); // the sender's view, as a player's 查看
        } else if (label.equals("加好友") && net != null) {
            net.addFriend(m.senderName); // answered by 1547
        } else if (label.equals("组队") && net != null) {
            net.inviteTeam(m.senderName); // the player gets the invitation (1702)
        } else if (label.equals("黑名单") && net != null) {
            net.blackList(m.senderName); // 1542 and 1547 move it to 黑名单
        } else if (label.equals("举报")) {
            showInput(12, null); // the GM question dialog, which sends 1841 itself
        } else if (label.equals("聊天设置")) {
            openScreen(1209, 1100);
        } else if (!label.equals("返回")) {
            showNotice(Texts.featureClosedMessage, (byte) 2, 0);
        }
    }
    static final int REQ_INSPECT = 1757;

    /** Makes Game.inspected the player id and asks the server (REQ_INSPECT), whose 1758 fills it; its view (INSPECT) opens. */
    private void inspect(int id, String name) {
        inspected = new BattleHero(0);
        inspected.entityId = id;
        inspected.name = name;
        openScreen(1758, 0, INSPECT); // the wait for 1758 (before the request, which it may otherwise miss), then its view
        net.queryBytes(REQ_INSPECT, id);
    }
    static final int REQ_LEARN = 1598;
    static final int REQ_SKILL = 1592;
    /** Asks for a player's shop (u32 owner id); 1952 answers. */
    static final int REQ_STALL = 1951;

    /**
     * An entry of another player's menu: 查看 makes Game.inspected that player and asks the server (REQ_INSPECT), whose
     * 1758 fills its equipment, profile and skills; its view (INSPECT) then opens.
     */
    private void socialAction(String label) {
        Actor a = socialTarget;
        socialTarget = null;
        if (label.equals("查看") && net != null) {
            inspect(a.entityId, a.name);
        } else if (label.equals("交易") && net != null) {
            net.queryBytes(PacketConnection.TRADE_INVITE, a.entityId); // the player's prompt (1528) accepts: 1405 opens the trade
        } else if (label.equals("进入商店") && net != null) {
            net.queryBytes(REQ_STALL, a.entityId); // its shop (1952) opens STALL
        } else if (label.equals("组队") && net != null) {
            net.inviteTeam(a.name); // the player gets the invitation (1702)
        } else if (label.equals("加好友") && net != null) {
            net.addFriend(a.name); // answered by 1547, as 新增好友
        } else if ((label.equals("退出队伍") || label.equals("开除") || label.equals("移交队长") || label.equals("解散队伍"))
                && net != null) {
            // answered by 1533 (a member out, or the team disbanded) and 1534 (the new leader)
            net.teamAction(label.equals("退出队伍") ? 0 : label.equals("开除") ? 1 : label.equals("移交队长") ? 2 : 3, a.entityId);
        } else if (!label.equals("返回")) {
            showNotice(Texts.featureClosedMessage, (byte) 2, 0);
        }
    }

    /**
     * Talks to npc (Game.interact tells the server) and shows its function records as a menu in
     * the order readRecords sorted them: entry i is record i's data read by MenuItem2.parse, and
     * is numbered i as actionMenu numbers its entries.
     */
    private void talk(Actor npc) {
        ScriptBlock b = world.findSpriteById(npc.entityId);
        socialTarget = null;
        chatPick = null;
        interact(npc);
        if (b.count <= 0) {
            return;
        }
        MenuItem2 root = new MenuItem2(0, 0, b.label, 0, -1);
        for (int i = 0; i < b.count; i++) {
            MenuItem2 e = new MenuItem2(0, 0, "", 0, i);
            e.parse(b.data[i], 0);
            e.menuId = (short) i;
            e.parentMenu = root;
            e.advance = lineHeight + 4;
            root.addChild(e);
        }
        talkBlock = b;
        showMenu(root, npc.posX - cameraX + 16, npc.posY - cameraY);
    }

    /** Entry index of the NPC's menu has no script: a quest record (type 1) of a quest the hero holds opens its dialog. */
    private void npcAction(int index) {
        ScriptBlock b = talkBlock;
        Quest q = b != null && index < b.count && b.types[index] == 1
                ? hero.findQuest(ByteUtil.readBigEndian(b.sortData[index], 0, 2)) : null;
        if (q != null) {
            trackedQuest = q;
            openDialog(1120, 1100);
        }
    }

    /** 接受任务 or 完成任务 in the NPC dialog: the quest it shows goes to the server with the chosen reward; 1520 answers. */
    private void answerQuest(QuestPanel meta) {
        Quest q = (Quest) meta.overrideTarget;
        if (q == null || net == null) {
            return;
        }
        int choice = 255;
        for (int i = 0; q.choices != null && i < q.choices.length; i++) {
            if (q.choices[i] == meta.selectedItem) {
                choice = i;
            }
        }
        closeScreen(); // before the answer, which may open the next quest's dialog
        net.send(REQ_QUEST, new byte[] {(byte) (q.questId >> 8), (byte) q.questId, (byte) choice});
    }

    /** 选择物品 in the NPC dialog: the next of the quest's rewards to choose from. */
    private static void chooseReward(QuestPanel meta) {
        Quest q = (Quest) meta.overrideTarget;
        Item[] c = q != null ? q.choices : null;
        if (c == null) {
            return;
        }
        int next = 0;
        for (int i = 0; i < c.length; i++) {
            if (c[i] == meta.selectedItem) {
                next = (i + 1) % c.length;
            }
        }
        meta.selectedItem = c[next];
    }

    /** The lines of a server panel (1687): each block [u8 type][u16 length][text] is a row. */
    private void fillBlocks(ItemListView l) {
        for (int i = 0; i < panelBlocks.size; i++) {
            byte[] b = (byte[]) panelBlocks.items[i];
            row(l, null, null, ByteUtil.decodeUtf8(b, 3, b.length - 3));
        }
    }

    // =====================================================================
    // Drawing
    // =====================================================================

    public final void render(Painter g) {
        drawScreen(g, screen);
        if (state >= 1100 && prompts.size > 0) {
            drawPrompt(g, (PromptBox) prompts.items[0]);
        }
        if (menuOpen && activeMenu != null) {
            activeMenu.draw(g, true);
        }
        SwordCanvas.updateTouch();
    }

    private void drawScreen(Painter g, Stage s) {
        int w = screenWidth, h = screenHeight;
        Stage base = s;
        while (base.below != null && base.id != 1100) {
            base = base.below;
        }
        if (s.id >= 1000 && mapLoaded() || base.id == 1100) {
            drawWorld(g);
        } else {
            g.setColor(0x101018);
            g.fillRect(0, 0, w, h);
        }
        switch (s.id) {
            case 1100:
                drawHud(g);
                break;
            case 2:
                drawTitle(g, "傲世天下");
                break;
            case 12:
            case 13:
                drawTitle(g, "傲世天下");
                if (!inputActive) {
                    drawRows(g, s, Texts.startMenuItems);
                }
                break;
            case 15: {
                drawTitle(g, "选择角色");
                String[] rows = new String[partyCount + (partyCount < 4 ? 1 : 0)];
                for (int i = 0; i < partyCount; i++) {
                    rows[i] = roleName(partyMembers[i]);
                }
                if (partyCount < 4) {
                    rows[partyCount] = "创建角色";
                }
                drawRows(g, s, rows);
                break;
            }
            case 16:
                drawTitle(g, "创建角色");
                drawRows(g, s, new String[] {Texts.characterOptions[0][0] + " " + Texts.characterOptions[1][0],
                        Texts.characterOptions[0][0] + " " + Texts.characterOptions[1][1],
                        Texts.characterOptions[0][1] + " " + Texts.characterOptions[1][0],
                        Texts.characterOptions[0][1] + " " + Texts.characterOptions[1][1]});
                g.setColor(0xc0c0c0);
                ByteUtil.drawText(g, Texts.classDescriptions[s.panel.row >> 1 & 1], 20, h - lineHeight * 3, w - 40);
                break;
            case 10:
                drawLoading(g);
                break;
            case 30:
            case 40:
                if (s.below != null) {
                    drawScreen(g, s.below);
                }
                drawWait(g);
                break;
            default:
                drawPanelScreen(g, s);
                break;
        }
    }

    private boolean mapLoaded() {
        return world != null && world.tileWidth > 0;
    }

    private static String roleName(BattleHero m) {
        if (m == null) {
            return "";
        }
        if (m.name != null) {
            return m.name + "  " + m.level + "级";
        }
        return m.templatesA != null && m.templatesA.length > 0 ? m.templatesA[0].title + "  " + m.templatesA[0].progress + "级" : "角色";
    }

    private void drawWorld(Painter g) {
        int w = screenWidth, h = screenHeight;
        if (!mapLoaded()) {
            g.setColor(0);
            g.fillRect(0, 0, w, h);
            return;
        }
        world.updateViewport(cameraY);
        world.drawLayers(g, cameraX, cameraY, w, h, frameTick, 0, true);
        if (actors != null) {
            actors.setView((short) cameraX, (short) cameraY, (short) w, (short) h);
            world.drawSprites(g, cameraX, cameraY, w, h, frameTick, cameraY + h);
            actors.drawAll(g);
            actors.paintAll(g);
        }
        if (hero != null) {
            hero.drawStatus(g, hero.posX - cameraX, hero.posY - cameraY - 70);
        }
    }

    private void drawHud(Painter g) {
        int w = screenWidth;
        if (hero == null) {
            return;
        }
        fillColorRect(g, 0, 0, w, lineHeight + 4, 0x202020);
        // the hero's name and level: a labelled value at the top (ProgressLabel's layout 0)
        levelLabel.label = (hero.name != null ? hero.name : "") + " Lv" + hero.level;
        levelLabel.draw(g, 2 - (screenWidth > 500 ? 8 : 50));
        // the hero's life and mana (attributes 22 and 23 of their maxima 10 and 11): bars under the top lines (layout 0)
        // in the small font, each one under the last without the line ProgressLabel leaves below it
        int by = lineHeight * 2 + 10 - (screenWidth > 500 ? 8 : 50);
        by += drawBar(g, lifeLabel, Texts.basicAttributeNames[0], hero.cooldownA, hero.attackPower, 0xd02020, by) - lineHeight + 10;
        drawBar(g, manaLabel, Texts.basicAttributeNames[1], hero.cooldownB, hero.defensePower, 0x2050e0, by);
        g.setColor(0xffffff);
        if (TileMap.mapName != null) {
            g.drawText(TileMap.mapName, w - 4, 2, 24);
        }
        ObjectList notes = announcements;
        if (notes != null && notes.size > 0) {
            // the announcements (1741) run across under the top bar, one after another
            Descriptor d = (Descriptor) notes.items[(frameTick / 400) % notes.size];
            String text = d.caption != null ? d.caption : "";
            int tw = ByteUtil.textWidth(text);
            int x = w - (frameTick % 400) * (w + tw) / 400;
            fillColorRect(g, 0, lineHeight + 4, w, lineHeight + 2, 0x101010);
            g.setColor(0xffe080);
            g.drawText(text, x, lineHeight + 5, 20);
        }
        int y = bottomBarY > 0 ? bottomBarY : screenHeight - 40;
        synchronized (chatLog) {
            int n = Math.min(3, chatLog.size);
            for (int i = 0; i < n; i++) {
                ChatMessage m = (ChatMessage) chatLog.items[chatLog.size - n + i];
                g.setColor(0xe0e0a0);
                // the line carries its colour tags (ChatMessage.setMessage), drawn as the game's text does
                ByteUtil.drawTextEffects(g, m.formattedText, 4, y - (n - i) * lineHeight, 0, 0, 0, 20);
            }
        }
        drawMoneyLine(g);
        SelectionState[] slots = hero.actionSlots;
        if (slots != null && markerFrames != null && highlightFrames != null) {
            // the skill bar at the bottom right; its frames come from the UI sheet
            int n = Math.min(slots.length, 6);
            int sx = w - n * 42 - 4, sy = screenHeight - lineHeight - 48;
            for (int i = 0; i < n; i++) {
                if (slots[i] != null) {
                    slots[i].drawSelected(g, sx + i * 42, sy, 40, 40, false);
                    slots[i].drawTarget(g, sx + i * 42, sy, 40, 40);
                }
            }
        }
    }

    private final ProgressLabel levelLabel = new ProgressLabel();
    final ProgressLabel lifeLabel = new ProgressLabel(), manaLabel = new ProgressLabel();

    private static app.ui3.TextMetrics smallFont;

    /** Draws bar b at offset y in the small font: name, value/max, and a fill of value in 100 steps of max; returns its height. */
    private static int drawBar(Painter g, ProgressLabel b, String name, int value, int max, int color, int y) {
        b.label = name + " " + value + "/" + max;
        b.barCount = (byte) (max > 0 ? 100 : 0);
        b.barFilled = (byte) (max > 0 ? Math.max(0, Math.min(100, value * 100L / max)) : 0);
        b.barLength = 0x303030; // back, border and fill colours, no effect
        b.barPadding = 0x909090;
        b.barHeight = color;
        b.frameStyle = -1;
        if (smallFont == null) {
            smallFont = app.ui3.TextMetrics.getFont(0, 0, app.ui3.TextMetrics.MAIN);
        }
        app.ui3.TextMetrics f = font;
        setFont(g, smallFont);
        int h = b.draw(g, y);
        setFont(g, f);
        return h;
    }

    private void drawMoneyLine(Painter g) {
        fillColorRect(g, 0, screenHeight - lineHeight - 4, screenWidth, lineHeight + 4, 0x202020);
        g.setColor(0xc0c0c0);
        g.drawText("菜单", 4, screenHeight - 2, 36);
        g.drawText("返回", screenWidth - 4, screenHeight - 2, 40);
    }

    private void drawTitle(Painter g, String title) {
        fillColorRect(g, 0, 0, screenWidth, lineHeight + 8, 0x302818);
        g.setColor(0xffe080);
        g.drawText(title, screenWidth >> 1, 4, 17);
    }

    private static int listTop() {
        return lineHeight + 20;
    }

    private static int rowHeight() {
        return lineHeight + 8;
    }

    /** The first row shown, so that the selected row stays on screen. */
    private static int firstRow(int row) {
        return Math.max(0, row - (screenHeight - listTop()) / rowHeight() + 2);
    }

    private void drawRows(Painter g, Stage s, String[] rows) {
        int top = listTop(), rh = rowHeight();
        int first = firstRow(s.panel.row);
        for (int i = first; i < rows.length; i++) {
            int y = top + (i - first) * rh;
            if (y + rh > screenHeight) {
                break;
            }
            if (i == s.panel.row) {
                drawHighlight(g, 20, y, screenWidth - 40, rh - 2);
            }
            g.setColor(0xffffff);
            g.drawText(rows[i] != null ? rows[i] : "", screenWidth >> 1, y + 3, 17);
        }
    }

    private void drawLoading(Painter g) {
        int w = screenWidth, h = screenHeight;
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        int step = loadReason == 20 ? 5 + Math.min(loadStep, 3) : 2;
        g.setColor(0xffffff);
        g.drawText(Texts.loginProgressMessages[Math.min(step, Texts.loginProgressMessages.length - 1)], w >> 1, h >> 1, 17);
        fillColorRect(g, 40, (h >> 1) + lineHeight + 6, (w - 80) * (loadStep + 1) / 5, 6, 0x40a040);
        String tip = currentTip();
        if (tip != null) {
            g.setColor(0xc0c0c0);
            ByteUtil.drawTextAligned(g, tip, w >> 1, h - lineHeight * 3, w - 40, 17);
        }
    }

    private void drawWait(Painter g) {
        int w = screenWidth, h = screenHeight;
        String text = (waitText != null ? waitText : "请稍候") + "...".substring(0, frameTick / 8 % 4);
        int bw = ByteUtil.textWidth(text) + 40;
        drawPanel(g, (w - bw) >> 1, (h >> 1) - lineHeight, bw, lineHeight * 2, 0x182030);
        g.setColor(0xffffff);
        g.drawText(text, w >> 1, (h >> 1) - (lineHeight >> 1), 17);
    }

    // =====================================================================
    // Panels: each panel screen is built of the first commit's widgets, held in a DecodeContext
    // per screen (Stage.ui): the caption with its close button (Widget), tabs (ListWidget), a
    // list, grid or table per tab (ItemListView), the detail pane (QuestPanel), the tooltip
    // (ItemTooltip) and the action menu (MenuItem2). They are built once the UI sheets have
    // loaded, and refilled from the data when refreshScreen marks the screen.
    // =====================================================================

    /** The start menu's help (the help table of 1642 and the node tree of 1867), account services and about. */
    static final int HELP = 50, ACCOUNT = 51, ABOUT = 52;
    /** The world map screen (ItemGrid over the map's TileMap); the menu's 地图 opens it. */
    static final int WORLD_MAP = 1140;
    /** Another player's shop (1952: hero.stallItems), whose 购买 buys one. */
    static final int STALL = 1952;
    /** The own shop's sales (1947: Game.tradeLog), its 销售记录; the open shops (1950: hero.slotList), the NPC shop's 淘宝. */
    static final int TRADE_LOG = 1947, SHOPS = 1950;
    /** The worn equipment, one row per slot of Texts.equipmentSlotNames; the menu's 角色 ▸ 装备 opens it. */
    static final int EQUIPMENT = 1128;
    /** Another player's view (1758: Game.inspected), tabs Texts.profileTabs; its 查看装备 shows its equipment as 装备 does. */
    static final int INSPECT = 1758, INSPECT_EQUIPMENT = 1759;
    /** The warehouse (hero.storage), tabs as the bag's; an NPC's 仓库 opens it. */
    static final int WAREHOUSE = 1129;
    /** The world map record of a map: ItemGrid.readFrom's layout, key MAP_GRID_KEY + map id. */
    static final int MAP_GRID_KEY = 0x50000000;
    /** Ids of the panels' lists: list i of a screen is LIST_ID + (i << 12); its result codes follow the id. */
    static final int LIST_ID = 0x20000;
    /** Result codes (Widget.resultCode): a second tap, the caption's close, 查看物品, 查看邮件/查看任务. */
    static final int TAP_AGAIN = 0x1000B100, CLOSE = 0x1000B300, VIEW_ITEM = 0x10001900, VIEW_MAIL = 0x10000E00;
    /** Asks for one mail in full (u32 mail id); 1551 answers. */
    static final int REQ_MAIL = 1550;
    /** Removes an enemy (u32 id), answered by 1938. */
    static final int REQ_REMOVE_ENEMY = 1937;
    /** Takes a mail's attachment (u32 mail id), answered by 1570 and 1551; returns a mail to its sender, answered by 1555. */
    static final int REQ_TAKE_ATTACHMENT = 1553, REQ_RETURN_MAIL = 1556;
    /** Claims the daily (u8 1) or weekly (u8 2) reward; 1570 puts it into the bag and 2019 shows the rewards left. */
    static final int REQ_CLAIM_REWARD = 2018;
    /** Enters a challenge (u32 challenge id); 2013 answers with the times done. */
    static final int REQ_CHALLENGE = 2014;
    /** Whether the bag's item chosen for 法宝 is for 法宝继承 (else it is upgraded). */
    private boolean inheritPick;
    /** The skills a mount can learn (1921), shown as a skill shop's offers. */
    static final int MOUNT_OFFERS = 1921;
    /** Leaves the guild (u16 guild id), answered by 1717 (no guild) and 1795 (0); expels a member (u32 id), by 1809 and 1717. */
    static final int REQ_LEAVE_GUILD = 1794, REQ_EXPEL = 1808;
    /** Asks for a week's contributions (u8 0 last, 1 this, u16 page), answered by 1819; CONTRIBUTION lists them. */
    static final int REQ_CONTRIBUTION = 1818, CONTRIBUTION = 1819;
    /** Puts a bag item on the bar (u32 item id), answered by 1609. */
    static final int REQ_BAR_ITEM = 1610;
    /** Mends a shattered item (u8 kind: 1 worn, 2 bag row 0; u8 version, u8 slot), answered by 1681 or 1570. */
    static final int REQ_REPAIR = 1602;
    /** Cultivates a 坐骑元魂 (u8 bag row, u8 its version, u8 slot), answered by 1790. */
    static final int REQ_MOUNT_SOUL = 1789;
    /** The bag or warehouse cell that 移动 took up (row, slot), put down by 放下 on the cell then selected. */
    private int movingRow, movingSlot;

    static boolean uiReady() {
        return mainTiles != null && extraTiles != null && iconSheet != null && overlays != null && spriteRenderer != null;
    }

    static String titleOf(int id) {
        switch (id) {
            case 1112: return "活动";
            case 1120:
            case 1122:
            case 1124: return "任务";
            case 1123: return "选择任务";
            case 1126: return "选择物品";
            case 1127: return "背包";
            case EQUIPMENT:
            case INSPECT_EQUIPMENT: return "装备";
            case WAREHOUSE: return "仓库";
            case 1131: return "状态";
            case INSPECT: return controller.inspected != null ? controller.inspected.name : "";
            case 1134: return hero.units != null ? "交易" : "摆摊";
            case STALL: return hero.stallTitle;
            case TRADE_LOG: return Texts.shopActions[7];
            case SHOPS: return Texts.tradeMenuActions[2];
            case 1137: return "好友";
            case 1138: return "邮件";
            case WORLD_MAP: return "地图";
            case 1178: return "坐骑";
            case MOUNT_OFFERS: return Texts.mountActions[17];
            case 1200: return "商城";
            case 1205:
            case 1231: return "拍卖";
            case 1209: return "设置";
            case 1210: return "排行";
            case 1190:
            case 1194: return hero.guildName;
            case 1211: return "充值";
            case 1219: return "表情";
            case 1254: return "法宝";
            case HELP: return Texts.startMenuItems[4];
            case ACCOUNT: return Texts.startMenuItems[6];
            case ABOUT: return Texts.startMenuItems[7];
            default: return controller.panelTitle != null ? controller.panelTitle : "";
        }
    }

    /** The panel of screen s, built once the UI sheets have loaded and refilled when marked dirty; null before. */
    final DecodeContext panelOf(Stage s) {
        if (s.ui == null && uiReady()) {
            s.ui = build(s);
            s.dirty = true;
        }
        if (s.ui != null && s.dirty) {
            s.dirty = false;
            fill(s.id, s.ui);
        }
        return s.ui;
    }

    /** Builds the widgets of panel screen s, without rows (fill adds them). */
    private DecodeContext build(Stage s) {
        int id = s.id;
        DecodeContext ui = new DecodeContext(this);
        ui.parent = s.below != null ? s.below.ui : null;
        if (ui.parent != null) {
            ui.parent.child = ui;
        }
        Widget root = ui.widget = new Widget();
        root.flags = 1 | 2 | 4;
        root.backColor = 0x181820;
        root.caption = titleOf(id);
        root.setBounds(10, 10, screenWidth - 20, screenHeight - 20);
        int x = root.x + root.padLeft, y = root.y + root.padTop + extraTiles.frames[1].getHeight(), w = root.innerWidth;
        int h = root.y + root.padTop + root.innerHeight - y;
        String[] tabs = null;
        int columns = 1, pane = -1, mode = 0; // mode: 0 rows, 1 grid, 2 shop table, 3 no list
        boolean side = false; // the pane right of the list, else below it
        switch (id) {
            case 1126:
            case 1127:
            case WAREHOUSE:
                tabs = Texts.itemCategories;
                mode = 1;
                break;
            case 1131:
            case INSPECT:
                tabs = id == 1131 ? Texts.playerInfoTabs : Texts.profileTabs;
                columns = 2;
                pane = id == 1131 ? 0 : -1; // the hints speak to the hero
                break;
            case 1112:
                // the events (1890), the numbered notices (1741), the activities (1893), the dungeons and challenges
                // (2012) and the daily and weekly rewards (2019), a tab each
                tabs = new String[] {"活动", noticeTitle != null ? noticeTitle : "公告", activityTitle != null ? activityTitle : "日常",
                        "副本", "奖励"};
                // falls through: the pane beside the list
            case 1122:
            case 1123:
            case 1178:
            case HELP:
                pane = id == 1122 || id == 1123 ? 2 : 0;
                side = true;
                break;
            case ACCOUNT:
            case TRADE_LOG:
                pane = 0; // the row's text in full below the list
                break;
            case 1120:
            case 1124:
            case WORLD_MAP:
            case ABOUT:
                pane = id == 1120 || id == 1124 ? 2 : -1;
                mode = 3;
                break;
            case 1138:
                columns = 4;
                pane = 1;
                break;
            case 1137:
                tabs = Texts.relationTabs;
                columns = 2;
                break;
            case SHOPS:
                columns = 2; // the shop's title and its owner
                break;
            case 1205:
            case 1231:
                tabs = Texts.auctionTabs;
                columns = 2;
                break;
            case 1254:
                mode = 1;
                pane = 3;
                break;
            case 1134:
            case STALL:
                mode = 1;
                if (id == 1134 && hero.units != null) {
                    // a trade (1405): the other side's items and the own, a tab each, both sides' money and locks below
                    tabs = new String[] {hero.units.label, hero.name};
                    pane = 0;
                }
                break;
            case 1209:
            case EQUIPMENT:
            case INSPECT_EQUIPMENT:
                columns = 2;
                break;
            case 1193:
            case 1190:
                // the guild list (1874) with the selected guild's note (1878); the guild's members (1717), its notice
                // and motto (1719, 1727) below
                columns = id == 1193 ? 3 : 4;
                pane = 3;
                break;
            case 1194:
                columns = 4; // the guild's members (成员列表)
                break;
            case CONTRIBUTION:
                columns = 2; // each member's contribution, the guild's stats below (1819)
                pane = 3;
                break;
            case 1210: {
                // a tab per ranking of the page tree (1837), each with its kind's columns (RANK_COLUMNS)
                ObjectList kinds = rankPage != null ? rankPage.getChildren() : null;
                if (kinds != null && kinds.size > 0) {
                    tabs = new String[kinds.size];
                    for (int i = 0; i < tabs.length; i++) {
                        tabs[i] = ((TreeNode) kinds.items[i]).name;
                    }
                }
                break;
            }
            default:
                if (panelId == id && goodsItems != null) {
                    mode = 2;
                } else if (panelId == id && goodsList != null || skillShopId == id && skillOffers != null) {
                    columns = 2;
                    if (skillShopId == id) {
                        pane = 0; // the chosen offer's details, once 查看 has them (1593)
                        side = true;
                    }
                } else if (panelId == id && menuEntries != null) {
                    tabs = new String[menuEntries.length];
                    for (int i = 0; i < tabs.length; i++) {
                        int c = menuEntries[i].id;
                        tabs[i] = c >= 0 && c < Texts.craftCategoryNames.length ? Texts.craftCategoryNames[c] : Integer.toString(c);
                    }
                    pane = 4;
                    side = true;
                }
                break;
        }
        int ph = pane < 0 || side ? 0 : mode == 3 ? h : pane == 1 ? h / 2 : lineHeight * 2 + 16;
        int lw = side ? w * 2 / 5 : w, lh = h - ph;
        if (tabs != null) {
            ui.style = new ListWidget(tabs);
            ui.style.setBounds(x, y, lw, lh);
            root.addChild(ui.style);
        }
        ui.itemLists = new ItemListView[mode == 3 ? 0 : tabs != null ? tabs.length : 1];
        for (int i = 0; i < ui.itemLists.length; i++) {
            ItemListView l = ui.itemLists[i] = new ItemListView();
            Widget page = tabs != null ? ui.style.pages[i] : root;
            l.id = LIST_ID + (i << 12);
            l.flags = (byte) (1 | 2 | (id == 1210 ? 4 : 0)); // only the rankings have a header row
            l.setBounds(x, tabs != null ? page.y : y, lw, tabs != null ? page.height : lh);
            l.initColumns(id == 1210 ? rankColumns(i).length : columns);
            l.gridMode = l.showIcons = mode == 1;
            l.gridColumns = (byte) (mode == 1 ? 8 : 0);
            l.tableMode = mode == 2;
            l.text = "无";
            page.addChild(l);
            if (id == 1210) {
                // the name, the guild and the score half as wide again as the other columns
                String[] c = rankColumns(i);
                int wide = 0;
                for (int k = 0; k < c.length; k++) {
                    wide += c[k].equals("名字") || c[k].equals("帮会") || c[k].equals("积分") ? 3 : 2;
                }
                for (int k = 0; k < c.length; k++) {
                    l.columnWidths[k] = lw * (c[k].equals("名字") || c[k].equals("帮会") || c[k].equals("积分") ? 3 : 2) / wide;
                }
            }
            if (id == 1138) {
                // sender, title, date, and the read mark that ItemListView draws in the last column
                l.columnWidths[0] = lw / 4;
                l.columnWidths[1] = lw * 2 / 5;
                l.columnWidths[3] = 30;
                l.columnWidths[2] = lw - l.columnWidths[0] - l.columnWidths[1] - 30;
            }
        }
        ui.list = ui.itemLists.length > 0 ? ui.itemLists[0] : null;
        if (pane >= 0) {
            QuestPanel q = ui.meta = new QuestPanel(pane);
            q.source = id == 1134 ? null : ui.list; // a trade's pane keeps its text, whatever cell is selected
            q.setBounds(side ? x + lw : x, side ? y : y + lh, side ? w - lw : w, side ? h : ph);
            root.addChild(q);
        }
        if (mode == 1 || mode == 2) {
            ui.popup = new ItemTooltip();
            ui.popup.itemSlot = ui.list;
            ui.popup.mode = (byte) (mode == 2 ? 2 : 0);
            ui.popup.slotType = goodsCurrency;
        }
        ui.menu = actionMenu(menuOf(id));
        if (id == ABOUT) {
            StringBuffer about = new StringBuffer();
            for (int i = 0; i < Texts.customerServiceInfo.length; i++) {
                about.append(Texts.customerServiceInfo[i]).append('\n');
            }
            root.text = about.toString();
            root.flags |= 8;
        } else if (id == WORLD_MAP) {
            ui.offsets = new int[] {x, y, w, h};
            ItemGrid.setFrame((short) x, (short) y, (short) w, (short) h);
            root.userData = readMap(MAP_GRID_KEY + mapId);
            root.text = root.userData == null ? "无" : null;
            root.flags |= 8;
        }
        return ui;
    }

    /** The world map record key (ItemGrid.readFrom), or null when it is not there. */
    private static ItemGrid readMap(int key) {
        java.io.InputStream is = ResourceCache.openRecord(key);
        if (is == null) {
            ResourceCache.tryMarkFailed(key);
            return null;
        }
        try {
            is.skip(6); // the key and the two header bytes, as every record's reader skips them
            is = TileSet.inflate(is);
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            for (int c = is.read(); c >= 0; c = is.read()) {
                b.write(c);
            }
            ItemGrid map = new ItemGrid();
            map.readFrom(b.toByteArray(), 0);
            return map;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The world map loads its TileMap step by step (ui.pos), follows drags, and moves its selection by D-pad or tap. */
    private void updateMap(Stage s) {
        DecodeContext ui = s.ui;
        ItemGrid map = (ItemGrid) ui.widget.userData;
        if (map == null) {
            return;
        }
        if (ui.pos < 15) {
            ui.pos = map.advanceLoad((byte) ui.pos, 20);
        }
        map.update(1024);
        int[] keys = {KEY_UP, KEY_LEFT, KEY_DOWN, KEY_RIGHT};
        for (int d = 0; d < 4; d++) {
            if (SwordCanvas.isKeyPressed(keys[d])) {
                map.findNearest(d);
                return;
            }
        }
        if (map.contains(SwordCanvas.releaseX, SwordCanvas.releaseY)) {
            int i = map.findItemAt(SwordCanvas.releaseX, SwordCanvas.releaseY, true);
            if (i >= 0) {
                map.selected = (short) i;
            }
        }
    }

    private void drawMap(Painter g, DecodeContext ui) {
        ItemGrid map = (ItemGrid) ui.widget.userData;
        if (map != null && map.isActive()) {
            int[] f = ui.offsets;
            g.setClip(f[0], f[1], f[2], f[3]);
            map.draw(g, true);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /** The Texts table whose entries are the action menu of panel id, or null (fire chooses the row). */
    private String[] menuOf(int id) {
        switch (id) {
            case 1120: return trackedQuest != null && hero.findQuest(trackedQuest.questId) == null ? QUEST_OFFER_ACTIONS
                    : Texts.inventoryActions;
            case 1122: return Texts.questPanelActions;
            case 1123: return first(Texts.questActions, 2);
            case 1126: return first(Texts.inventoryActions, 2);
            case 1127: return Texts.bagActions;
            case EQUIPMENT: return Texts.partActions;
            case INSPECT: return Texts.equipViewActions;
            case INSPECT_EQUIPMENT: return new String[] {Texts.partActions[0], Texts.partActions[4]};
            case WAREHOUSE: return Texts.warehouseActions;
            case 1131: return screen.ui != null && screen.ui.extra == 4 ? Texts.titleActions : screen.ui != null
                    && screen.ui.extra == 2 ? Texts.pointResetActions : null;
            case 1134: return hero.units != null ? Texts.tradeSlotActions : Texts.shopActions;
            case STALL: return new String[] {Texts.shopActions[3], Texts.shopActions[6]};
            case 1137: return screen.ui != null && screen.ui.extra == 1 ? Texts.addRemoveActions : Texts.friendActions;
            case 1138: return Texts.mailActions;
            case 1178: return Texts.mountActions;
            case 1205:
            case 1231: return Texts.auctionMenuActions;
            case 1254: return Texts.equipActions;
            case 1210: return Texts.rewardActions;
            case 1112: return screen.ui != null && screen.ui.extra == 4 ? Texts.rewardActions : screen.ui != null
                    && screen.ui.extra == 3 ? Texts.dungeonActions : null;
            case 1193: return Texts.guildApplyActions;
            case 1190: return Texts.guildMenuActions;
            case 1194: return Texts.guildMemberActions;
            case CONTRIBUTION: return new String[] {"返回"};
            case 1200:
            case 1209:
            case 1211:
            case 1124:
            case 1219:
            case WORLD_MAP: return null;
            default:
                if (panelId == id && goodsItems != null) {
                    return Texts.tradeMenuActions;
                }
                if (skillShopId == id && skillOffers != null) {
                    return Texts.learnViewActions;
                }
                return panelId == id && menuEntries != null ? Texts.craftMenuActions : null;
        }
    }

    private static String[] first(String[] labels, int n) {
        String[] r = new String[n];
        System.arraycopy(labels, 0, r, 0, n);
        return r;
    }

    /**
     * A menu with one entry per label (entry i has menuId i); what does not fit its room's height (menuTop)
     * goes into a last entry 更多 that shows the rest, or into the table's own 更多 (邮件's first entry) where it has
     * one. An entry without a script runs panelAction.
     */
    final MenuItem2 actionMenu(String[] labels) {
        if (labels == null) {
            return null;
        }
        int advance = lineHeight + 4; // rows as tall as the font
        int rows = Math.max(3, (menuBottom() - menuTop()) / advance) - 1; // a page as many as its room holds
        MenuItem2 root = new MenuItem2(1, 0, "菜单", 0, -1), menu = root, own = null;
        for (int i = 0; i < labels.length; i++) {
            if (i > 0 && i % rows == 0 && i < labels.length - 1) {
                MenuItem2 more = own != null ? own : new MenuItem2(1000 + i, 0, "更多", 0, -1);
                if (own == null) {
                    more.parentMenu = menu;
                    more.advance = advance;
                    menu.addChild(more);
                }
                own = null;
                menu = more;
            }
            boolean isOwn = i == 0 && labels[0].equals("更多");
            MenuItem2 item = new MenuItem2(isOwn ? 1000 : 100 + i, 0, labels[i], 0, isOwn ? -1 : i);
            item.parentMenu = menu;
            item.advance = advance;
            menu.addChild(item);
            own = isOwn ? item : own;
        }
        return root;
    }

    /** Opens menu at x, down from y in the upper half of the screen, else up from y, kept in its room (menuTop). */
    final void showMenu(MenuItem2 menu, int x, int y) {
        int h = menu.getChildrenHeight() + menu.padTop;
        int w = menu.getMaxWidth() + 16;
        // MenuItem2 lays its rows down from y above menuFlipY, else up from y
        y = y < menuFlipY ? Math.max(menuTop(), Math.min(y, menuBottom() - h)) : Math.min(menuBottom(), Math.max(y, menuTop() + h));
        menu.setBounds(Math.max(0, Math.min(x, screenWidth - w)), y, w, menu.advance);
        activeMenu = menu;
        menuOpen = true;
        menuIndex = 0;
        Widget.resultCode = 0;
    }

    /** A menu's room: a panel's below its caption (build's y) to its bottom, else (the world, the role list) the screen's. */
    private static int menuTop() {
        return state > 1100 ? 18 + extraTiles.frames[1].getHeight() : 0;
    }

    private static int menuBottom() {
        return state > 1100 ? screenHeight - 18 : screenHeight - 20;
    }

    /** Fills the panel's lists (and its pane's target) from the data its packets set. */
    private void fill(int id, DecodeContext ui) {
        for (int i = 0; i < ui.itemLists.length; i++) {
            ItemListView l = ui.itemLists[i];
            int keep = l.selectedIndex;
            l.resetScroll();
            fillPage(ui, id, i, l);
            l.selectedIndex = l.items.size == 0 ? -1 : Math.max(0, Math.min(keep, l.items.size - 1));
        }
        if (ui.meta != null && (id == 1120 || id == 1124)) {
            // 1120: the quest an NPC offers or takes; 1124: the quest chosen on the list below
            ItemRecord r = ui.parent != null && ui.parent.list != null ? ui.parent.list.getSelectedItem() : null;
            ui.meta.overrideTarget = id == 1120 ? trackedQuest : r != null ? r.extra : null;
        }
        if (id == 1178 && hero != null && hero.subActors != null) {
            ui.widget.caption = titleOf(id) + " " + hero.subActorCount + "/" + hero.subActors.length; // the places (1763, 1784)
        }
        if (ui.meta != null && id == 1254) {
            // over it the artifact upgraded (1792), or the two of 法宝继承 (chosen, then as 2026 tells them)
            Item a = upgradeSource, b = upgradeTarget;
            ui.meta.text = (a != null ? "继承：" + a.name + " " + a.gradeLevel + "级 → " + (b != null ? b.name + " " + b.gradeLevel
                    + "级" : "？") + "\n" : b != null ? b.name + "：属性等级 " + b.upgradeLevel + "，" + b.upgradeStars + "星\n" : "")
                    + Texts.artifactDescription;
        }
        if (ui.meta != null && id == 1134 && hero.units != null) {
            UnitSlots u = hero.units; // flags: 1 own lock, 2 the other's, 4 own confirmation, 8 the other's
            ui.meta.text = u.label + "：" + u.offset + Texts.currencyNames[0] + " " + (u.stacking ? "已确定" : u.looping ? "已锁定" : "未锁定")
                    + "\n" + hero.name + "：" + u.duration + Texts.currencyNames[0] + " " + (u.fixed ? "已确定" : u.visible ? "已锁定" : "未锁定");
        }
        if (ui.meta != null && id == 1190) {
            ui.meta.text = "公告：" + (guildPanel.notice != null ? guildPanel.notice : "") + "\n宣言："
                    + (guildPanel.motto != null ? guildPanel.motto : "");
        }
        if (ui.meta != null && id == CONTRIBUTION && hero.mentor != null && hero.mentor.stats != null) {
            // the guild's stats (1819), named by ItemRecord2.levelNames after 等级
            ui.meta.text = "";
            for (int k = 0; k < hero.mentor.stats.length; k++) {
                ui.meta.text += (k > 0 ? "  " : "") + ItemRecord2.levelNames[k + 1] + "：" + hero.mentor.stats[k];
            }
        }
    }

    /** The request the guild panel's text dialog answers: PacketConnection.GUILD_NOTICE or GUILD_MOTTO. */
    private int guildEdit;

    /** A mount's attributes as 1763 and 1780 read them: level, colour, the basic ones it has, speed; ridden. */
    private static String mountAttributes(Actor2 m) {
        StringBuffer b = new StringBuffer(m.name).append("\n等级：").append(m.level2).append("\n品质：").append(Actor2.colorNames[m.colorIndex]);
        for (int i = 0; i < Texts.basicAttributeNames.length; i++) {
            if (m.baseStats[i] != 0) {
                b.append('\n').append(Texts.basicAttributeNames[i]).append('：').append(m.baseStats[i]);
            }
        }
        if (m.speed != 0) {
            b.append('\n').append(Texts.attributeNames[19]).append('：').append(m.speed);
        }
        return m.enabled ? b.append("\n骑乘中").toString() : b.toString();
    }

    /** A row of the daily or weekly rewards (2019): the score, and below it each reward with the score it takes. */
    private static void rewardRow(ItemListView l, String title, int score, Table rewards) {
        StringBuffer b = new StringBuffer("积分：").append(score);
        for (int i = 0; rewards != null && i < rewards.entries.length; i++) {
            if (rewards.entries[i] != null) {
                b.append('\n').append(rewards.indices[i]).append("分：").append(rewards.entries[i].name).append('*')
                        .append(rewards.entries[i].stackCount);
            }
        }
        row(l, null, b.toString(), title);
    }

    /** The columns of the rankings' tables by kind: 1 players (1854), 2 the arena (1872), 3 guilds (1896). */
    static final String[][] RANK_COLUMNS = {{"名次", "名字", "职业", "性别", "阵营", "等级", "称号", "积分"},
            {"名次", "名字", "等级", "职业", "胜", "负", "积分"}, {"名次", "名字", "品阶", "帮会", "等级", "状态", "积分"}};

    /** The ranking of tab i: a child of the page tree (1837), or null without one. */
    private TreeNode rankKind(int i) {
        ObjectList k = rankPage != null ? rankPage.getChildren() : null;
        return k != null && i < k.size ? (TreeNode) k.items[i] : null;
    }

    /** The columns of tab i's ranking (a players' ranking without the page tree). */
    private String[] rankColumns(int i) {
        TreeNode k = rankKind(i);
        return RANK_COLUMNS[k != null && k.type >= 1 && k.type <= 3 ? k.type - 1 : 0];
    }

    /** The name of code v: -1 a class, -2 a gender (Texts.characterOptions), else in code table kind (lookupName); else v. */
    private static String code(int kind, byte v) {
        String[] names = kind < 0 ? Texts.characterOptions[-kind - 1] : null;
        String name = names != null ? (v >= 0 && v < names.length ? names[v] : null) : lookupName((byte) kind, v, false);
        return name != null ? name : Integer.toString(v);
    }

    /** A row of list l with the given column texts and its description. */
    private static ItemRecord row(ItemListView l, Object extra, String description, String... texts) {
        ItemRecord r = l.createItem();
        for (int i = 0; i < texts.length && i < r.options.length; i++) {
            r.options[i] = texts[i];
        }
        r.extra = extra;
        r.description = description;
        return r;
    }

    /** A grid cell bound to slot i of the list's source (ItemListView rebinds it each frame). */
    private static void slot(ItemListView l, Object[] source, int i) {
        l.itemSource = source;
        l.createItem().iconId = i + 1;
    }

    /** Currency index (Texts.currencyNames) to its hint in Texts.currencyHints, -1 for none. */
    private static final int[] CURRENCY_HINTS = {2, -1, 6, 7, -1, 1, 9, 8, 4, 5, 0};

    private void fillPage(DecodeContext ui, int id, int page, ItemListView l) {
        BattleHero h = hero;
        switch (id) {
            case 1126:
            case 1127:
                if (h != null && h.skillTable != null && page < h.skillTable.length && h.skillTable[page] != null) {
                    for (int i = 0; i < h.skillCounts[page] && i < h.skillTable[page].length; i++) {
                        slot(l, h.skillTable[page], i);
                    }
                }
                break;
            case WAREHOUSE:
                for (int i = 0; h != null && page < h.storage.length && i < h.storageSizes[page] && i < h.storage[page].length; i++) {
                    slot(l, h.storage[page], i);
                }
                break;
            case INSPECT_EQUIPMENT:
                h = inspected; // the player inspected (1758)
                // falls through
            case EQUIPMENT:
                // each slot's name and what is worn there
                for (int i = 0; h != null && i < Texts.equipmentSlotNames.length; i++) {
                    row(l, h.equipSlots[i], null, Texts.equipmentSlotNames[i], h.equipSlots[i] != null ? h.equipSlots[i].name : "无");
                }
                break;
            case 1254:
                for (int i = 0; h != null && i < h.extraSlots.length; i++) {
                    slot(l, h.extraSlots, i);
                }
                break;
            case 1134: {
                // a trade's tabs: the other side's items, the own offered cells
                Item[] side = h != null && h.units != null ? page == 0 ? h.units.items : h.units.activeSlots : null;
                for (int i = 0; side != null && i < side.length; i++) {
                    slot(l, side, i);
                }
                // without a session, the own shop's goods (1945)
                for (int i = 0; h != null && h.units == null && h.storeItems != null && i < h.storeItems.length; i++) {
                    slot(l, h.storeItems, i);
                }
                break;
            }
            case STALL:
                for (int i = 0; h != null && h.stallItems != null && i < h.stallItems.length; i++) {
                    slot(l, h.stallItems, i);
                }
                break;
            case TRADE_LOG:
                synchronized (tradeLog) {
                    for (int i = 0; i < tradeLog.size; i++) {
                        String t = ((ChatMessage) tradeLog.items[i]).formattedText;
                        row(l, null, t, t);
                    }
                }
                break;
            case SHOPS:
                for (int i = 0; h != null && h.slotList != null && i < h.slotList.size; i++) {
                    row(l, h.slotBuffs.items[i], null, (String) h.slotList.items[i], (String) h.tagNames.items[i]);
                }
                break;
            case 1219:
                for (int i = 0; i < Texts.emoteNames.length; i++) {
                    row(l, null, null, Texts.emoteNames[i]).minLevel = (short) i;
                }
                break;
            case 1122:
            case 1123:
                for (int i = 0; h != null && i < h.quests.size; i++) {
                    Quest q = (Quest) h.quests.items[i];
                    row(l, q, null, q.title);
                }
                l.itemSource = h != null ? h.quests : null;
                break;
            case 1138:
                for (int i = 0; h != null && h.eventList != null && i < h.eventList.size; i++) {
                    SpriteHeader m = (SpriteHeader) h.eventList.items[i];
                    row(l, m, null, m.name, m.title, ByteUtil.formatDate(m.delay, (byte) 1), "");
                }
                l.itemSource = h != null ? h.eventList : null;
                break;
            case 1137:
                if (h != null) {
                    Object[] cards = page == 0 ? h.frontCards : page == 1 ? h.backCards : h.extraCards != null
                            ? h.extraCards.items : null;
                    for (int i = 0; cards != null && i < cards.length; i++) {
                        RecordHeader c = (RecordHeader) cards[i];
                        if (c != null) {
                            row(l, c, null, c.label, Texts.onlineOfflineLabels[c.enabled ? 0 : 1]);
                        }
                    }
                }
                break;
            case 1131:
                fillStatus(page, l);
                break;
            case INSPECT:
                fillProfile(page, l);
                break;
            case 1178:
                for (int i = 0; h != null && h.subActors != null && i < h.subActorCount; i++) {
                    Actor2 m = h.subActors[i];
                    String d = m.name + "\n" + m.level2 + "级" + (m.enabled ? "\n骑乘中" : ""); // ridden (1780)
                    for (int k = 0; m.items != null && k < m.items.length; k++) {
                        d += m.items[k] != null ? "\n" + m.items[k].name + " " + m.items[k].extraFlag + "级" : ""; // 1765's skills
                    }
                    for (int k = 0; m.slots != null && k < m.slots.length; k++) {
                        d += "\n灵穴" + (k + 1) + "：" + (m.slots[k] != null ? m.slots[k].name : "空"); // 1770's beads
                    }
                    row(l, null, d, m.name);
                }
                break;
            case 1210: {
                String[] c = rankColumns(page);
                System.arraycopy(c, 0, l.headers, 0, c.length);
                TreeNode k = rankKind(page);
                if (k != null && k.id != (rankType & 0xff)) {
                    break; // the rows read are another ranking's
                }
                for (int i = 0; rankNames != null && i < rankNames.length; i++) {
                    String n = Integer.toString(pageIndex * pageSize + i + 1), score = Long.toString(rankScores[i]);
                    if (c == RANK_COLUMNS[1]) {
                        row(l, null, null, n, rankNames[i], Integer.toString(rankLevels[i] & 0xff), code(-1, rankJobs[i]),
                                Integer.toString(rankWins[i]), Integer.toString(rankLosses[i]), score);
                    } else if (c == RANK_COLUMNS[2]) {
                        row(l, null, null, n, rankNames[i], code(3, rankGrades[i]), rankGuildNames[i],
                                Integer.toString(rankLevels[i] & 0xff), code(5, rankStates[i]), score);
                    } else {
                        row(l, null, null, n, rankNames[i], code(-1, rankJobs[i]), code(-2, rankGenders[i]),
                                Integer.toString(rankFactions[i]), Integer.toString(rankLevels[i] & 0xff),
                                Integer.toString(rankTitles[i]), score);
                    }
                }
                break;
            }
            case 1193:
                for (int i = 0; guildNames != null && i < guildNames.length; i++) {
                    row(l, null, guildNotes[i], guildNames[i], guildLevels[i] + "级", Integer.toString(guildScores[i]));
                }
                break;
            case 1190:
            case 1194:
                for (int i = 0; h != null && h.guildMembers != null && i < h.guildMembers.length; i++) {
                    ConfigEntry m = h.guildMembers[i];
                    row(l, id == 1194 ? m : null, null, m.name, m.sortOrder >= 0 && m.sortOrder < ItemRecord2.names.length
                            ? ItemRecord2.names[m.sortOrder] : "", m.maxLevel + "级", Texts.onlineOfflineLabels[m.members ? 0 : 1]);
                }
                break;
            case CONTRIBUTION:
                // ItemRecord2's links (1819): a member's name, its contribution at bytes 3..6
                for (int i = 0; h != null && h.mentor != null && h.mentor.linkNames != null && i < h.mentor.linkNames.size; i++) {
                    row(l, null, null, (String) h.mentor.linkNames.items[i],
                            Integer.toString(ByteUtil.readBigEndian((byte[]) h.mentor.linkData.items[i], 3, 4)));
                }
                break;
            case 1112:
                for (int i = 0; page == 0 && eventTitles != null && i < eventTitles.length; i++) {
                    // the event's title; its time (month-day hour:minute) and text below
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    c.setTime(new java.util.Date(eventTimes != null && i < eventTimes.length ? eventTimes[i] : 0));
                    row(l, null, (c.get(java.util.Calendar.MONTH) + 1) + "-" + c.get(java.util.Calendar.DAY_OF_MONTH) + " "
                            + c.get(java.util.Calendar.HOUR_OF_DAY) + ":" + (c.get(java.util.Calendar.MINUTE) < 10 ? "0" : "")
                            + c.get(java.util.Calendar.MINUTE) + "\n" + (eventTexts != null && i < eventTexts.length ? eventTexts[i] : ""),
                            eventTitles[i]);
                }
                if (page == 1) {
                    for (int i = 0; numberedNotices != null && i < numberedNotices.size; i++) {
                        Descriptor d = (Descriptor) numberedNotices.items[i];
                        row(l, null, d.description, d.caption);
                    }
                } else if (page == 2) {
                    for (int i = 0; activityNames != null && i < activityNames.length; i++) {
                        row(l, null, activityLevels[i] + "级\n" + activityTexts[i], activityNames[i]);
                    }
                } else if (page == 3 && h != null) {
                    for (int i = 0; h.dungeons != null && i < h.dungeons.length; i++) {
                        row(l, null, "进度：" + h.dungeons[i].progress, h.dungeons[i].title);
                    }
                    for (int i = 0; h.challenges != null && i < h.challenges.length; i++) {
                        TaskRecord c = h.challenges[i];
                        row(l, null, "进度：" + c.progress + "/" + c.target + "\n次数：" + c.count, c.name);
                    }
                } else if (page == 4 && h != null) {
                    rewardRow(l, "每日奖励", h.dailyScore, h.dailyRewards);
                    rewardRow(l, "每周奖励", h.weeklyScore, h.weeklyRewards);
                }
                break;
            case 1209:
                for (int i = 0; options != null && i < options.length; i++) {
                    Header o = options[i];
                    int v = optionSelections != null && i < optionSelections.length ? optionSelections[i] : 0;
                    row(l, o, null, o.label, o.lines != null && v >= 0 && v < o.lines.length ? o.lines[v] : "");
                }
                break;
            case 1205:
            case 1231: {
                // the auction's lists (1662): the search's results, my bids, my sales; each entry's name and price
                QuestSlot q = h != null ? h.questSlot : null;
                ObjectList e = q == null ? null : page == 0 ? q.firstEntries : page == 1 ? q.slotEntries : q.pendingEntries;
                for (int i = 0; e != null && i < e.size; i++) {
                    ObjectDefinition d = (ObjectDefinition) e.items[i];
                    row(l, d, null, d.name, moneyText(d.value, (byte) 0));
                }
                break;
            }
            case HELP: {
                // the entries of the node chosen a level up; at the top the help table and the tree's roots
                ItemRecord up = ui.parent != null && ui.parent.list != null ? ui.parent.list.getSelectedItem() : null;
                QuestNode[] roots = up != null ? new QuestNode[] {(QuestNode) up.extra} : new QuestNode[] {rootNode, topNode};
                for (int i = 0; up == null && helpTitles != null && i < helpTitles.length; i++) {
                    row(l, null, helpTexts[i], helpTitles[i]);
                }
                for (int r = 0; r < roots.length; r++) {
                    for (int i = 0; roots[r] != null && roots[r].children != null && i < roots[r].children.size; i++) {
                        QuestNode n = (QuestNode) roots[r].children.items[i];
                        row(l, n, null, n.children != null ? n.title + " >" : n.title);
                    }
                }
                break;
            }
            case ACCOUNT:
                for (int i = 0; i < Texts.accountActions.length; i++) {
                    row(l, null, Texts.accountHints[i], Texts.accountActions[i]);
                }
                break;
            case 1200:
                for (int i = 0; i < Texts.shopTabs.length; i++) {
                    row(l, null, null, Texts.shopTabs[i]);
                }
                break;
            case 1211:
                for (int i = 0; i < Texts.rechargeAmounts.length; i++) {
                    row(l, null, Texts.rechargeCardDescriptions[i], Texts.rechargeAmounts[i] + "元");
                }
                break;
            default:
                if (panelId == id && goodsItems != null) {
                    for (int i = 0; i < goodsItems.length; i++) {
                        slot(l, goodsItems, i);
                    }
                } else if (panelId == id && goodsList != null) {
                    for (int i = 0; i < goodsList.length; i++) {
                        row(l, null, null, goodsList[i].name, moneyText(goodsList[i].price, goodsCurrency));
                    }
                } else if (panelId == id && menuEntries != null) {
                    MenuSub[] subs = page < menuEntries.length ? menuEntries[page].subs : null;
                    for (int j = 0; subs != null && j < subs.length; j++) {
                        row(l, subs[j].product, null, subs[j].product != null ? subs[j].product.name : "");
                    }
                } else if (panelId == id && panelBlocks != null) {
                    fillBlocks(l);
                } else if (skillShopId == id && skillOffers != null) {
                    // the skill shop's offers (1597): name and level
                    for (int i = 0; i < skillOffers.size; i++) {
                        Skill k = (Skill) skillOffers.items[i];
                        row(l, k, null, k.name, k.extraFlag + "级");
                    }
                }
                break;
        }
    }

    /** The status tabs (Texts.playerInfoTabs): label and value rows, each described by its hint. */
    private void fillStatus(int page, ItemListView l) {
        BattleHero h = hero;
        if (h == null) {
            return;
        }
        switch (page) {
            case 0:
                row(l, null, Texts.characterInfoHints[0], "姓名", h.name);
                row(l, null, Texts.characterInfoHints[2], "转生", Integer.toString(h.rebirthCount));
                row(l, null, Texts.characterInfoHints[3], "等级", Integer.toString(h.level));
                row(l, null, Texts.characterInfoHints[4], "经验", Long.toString(h.exp));
                row(l, null, Texts.characterInfoHints[6], "帮会", h.guildName != null ? h.guildName : "无");
                row(l, null, Texts.characterInfoHints[9], "配偶", h.partnerName != null ? h.partnerName : "无");
                break;
            case 1:
                for (int i = 0; i < Texts.currencyNames.length; i++) {
                    int hint = CURRENCY_HINTS[i];
                    row(l, null, hint >= 0 ? Texts.currencyHints[hint] : null, Texts.currencyNames[i], formatMoney((byte) i));
                }
                break;
            case 2:
                for (int i = 0; i < Texts.basicAttributeNames.length; i++) {
                    row(l, null, Texts.attributeHints[i], Texts.basicAttributeNames[i], Long.toString(h.getAttribute(i)));
                }
                break;
            case 3:
                // life and mana (attributes 22, 23 of 10, 11), then the combat attributes, each with its hint
                row(l, null, Texts.combatStatHints[0], Texts.basicAttributeNames[0], h.cooldownA + "/" + h.attackPower);
                row(l, null, Texts.combatStatHints[1], Texts.basicAttributeNames[1], h.cooldownB + "/" + h.defensePower);
                for (int i = 0; i < Texts.combatAttributeNames.length; i++) {
                    row(l, null, Texts.combatStatHints[i + 2], Texts.combatAttributeNames[i], Long.toString(h.getAttribute(12 + i)));
                }
                break;
            case 4:
                if (h.title != null) {
                    row(l, null, null, "称号", h.title);
                }
                // the titles held (1749), the worn one marked
                for (int i = 0; i < h.titles.size; i++) {
                    int t = ((Integer) h.titles.items[i]).intValue();
                    row(l, h.titles.items[i], null, titleName(h, t), t == h.titleId ? "已装配" : "");
                }
                break;
            case 5:
                row(l, null, Texts.honorHints[0], "荣誉", formatMoney((byte) 2));
                break;
            default:
                row(l, null, null, "状态", h.stateName);
                // the hero's states (1739): name, value, and its description as the hint
                for (int i = 0; h.nameList != null && i < h.nameList.length; i++) {
                    row(l, null, h.stateLabels[i], h.nameList[i], h.nameListB[i]);
                }
                break;
        }
    }

    /** The inspected player's tabs (Texts.profileTabs) from its 1758: 概况 its profile and guild, 详情 its skills. */
    private void fillProfile(int page, ItemListView l) {
        BattleHero h = inspected;
        if (h == null) {
            return;
        }
        if (page == 0) {
            row(l, null, null, "姓名", h.name);
            row(l, null, null, "等级", Integer.toString(h.level));
            row(l, null, null, "经验", Long.toString(h.progressValue));
            row(l, null, null, "称号", h.title != null && h.title.length() > 0 ? h.title : "无");
            row(l, null, null, "帮会", h.mentor != null ? h.mentor.title : "无");
        } else if (page == 2) {
            for (int i = 0; h.indexSkills != null && i < h.indexSkills.size; i++) {
                Skill k = (Skill) h.indexSkills.items[i];
                row(l, null, null, k.name, k.extraFlag + "级");
            }
        }
    }

    /** Title t's text where the hero's lines over its head (1876) carry it, else its number. */
    private static String titleName(BattleHero h, int t) {
        for (int k = 0; h.honorIds != null && h.titleLines != null && k < h.honorIds.length; k++) {
            if (h.honorIds[k] == t && h.titleLines[k] != null) {
                return h.titleLines[k];
            }
        }
        return "称号" + t;
    }

    /** Keys and the results of the last frame's taps over panel screen s. */
    private void updatePanel(Stage s) {
        DecodeContext ui = panelOf(s);
        int code = Widget.resultCode;
        Widget.resultCode = 0;
        if (ui == null) {
            if (SwordCanvas.isKeyPressed(KEY_BACK)) {
                back(s);
            }
            return;
        }
        if (s.id == WORLD_MAP) {
            updateMap(s);
        }
        if (inputConfirmed && dialogKind == 2 && dialog != null && (s.id == 1138 || s.id == 1137 || s.id == 1194)) {
            inputConfirmed = false;
            String text = dialog.readText("id.inputName").trim();
            dialog = null;
            if (InputDialog.inputMode == 0) {
                InputDialog.tooltipText = text;
            } else if (InputDialog.inputMode == 1) {
                InputDialog.titleText = text;
            } else {
                InputDialog.contentText = text;
            }
            if (InputDialog.inputMode < 2) {
                InputDialog.inputMode++;
                showInput(2, null);
            } else if (net != null) {
                net.sendMail(InputDialog.tooltipText, InputDialog.titleText, InputDialog.contentText);
            }
        }
        if (inputConfirmed && dialogKind == 11 && dialog != null && s.id == 1137) {
            inputConfirmed = false;
            String name = dialog.readText("id.inputName").trim();
            dialog = null;
            if (name.length() > 0 && net != null && ui.extra == 1) {
                net.blackList(name); // 黑名单's 添加
            } else if (name.length() > 0 && net != null) {
                net.addFriend(name); // answered by 1547, the friend added to the list
            }
        }
        if (inputConfirmed && (dialogKind == 35 || dialogKind == 36) && dialog != null && s.id == 1134) {
            // the own shop's count, currency (金币 0, 天空币 100) and price of the chosen item
            inputConfirmed = false;
            int count = Integer.parseInt(dialog.readText("id.input_count")), price = Integer.parseInt(dialog.readText("id.input_price"));
            int currency = dialog.selectedIndex("id.input_money_type") == 1 ? 100 : 0;
            hideInput();
            if (net != null) {
                net.sendShopItem(selectedItem.setIndex, selectedItem.slotIndex, count, currency, price);
            }
        }
        if (inputConfirmed && dialogKind == 11 && dialog != null && s.id == 1134 && hero.units != null) {
            inputConfirmed = false;
            String money = dialog.readText("id.inputName").trim();
            dialog = null;
            if (money.length() > 0 && net != null) {
                try {
                    net.queryBytes(PacketConnection.TRADE_MONEY, Integer.parseInt(money)); // the trade's 修改金钱: 1404 on both sides
                } catch (NumberFormatException e) {
                    // not a number that fits: nothing is sent
                }
            }
        }
        if (inputConfirmed && dialogKind == 1 && dialog != null && s.id == 1134) {
            // 修改店名: the title others see on the shop (1952)
            inputConfirmed = false;
            String name = dialog.readText("id.inputName").trim();
            dialog = null;
            if (name.length() > 0 && net != null) {
                hero.shopName = name;
                net.setShopName(name);
            }
        }
        if (inputConfirmed && dialogKind == 11 && dialog != null && s.id == 1190) {
            inputConfirmed = false;
            String text = dialog.readText("id.inputName").trim();
            dialog = null;
            if (net != null) {
                net.setGuildText(guildEdit, hero.guildId, text); // 1719 or 1727 shows it
            }
        }
        if (inputConfirmed && dialogKind == 18 && dialog != null && s.id == 1190) {
            inputConfirmed = false;
            // the wage dialog's field k holds rank k + 1's quota (an empty one 0)
            int[] quotas = new int[dialog.amountFields.length];
            for (int k = 0; k < quotas.length; k++) {
                String v = dialog.amountFields[k].getText().toString();
                quotas[k] = v.length() > 0 ? Integer.parseInt(v) : 0;
            }
            dialog = null;
            if (net != null) {
                net.setGuildWages(quotas);
            }
        }
        if (inputConfirmed && dialogKind == 23 && dialog != null && s.id == 1193) {
            inputConfirmed = false;
            String reason = dialog.readText("id.inputName");
            dialog = null;
            if (net != null && ui.list.selectedIndex >= 0) {
                net.declareWar(guildIds[ui.list.selectedIndex], reason);
            }
        }
        if (ui.style != null && ui.style.selectedIndex != ui.extra) {
            showTab(ui, ui.style.selectedIndex);
        }
        ItemListView l = ui.list;
        int n = l != null && l.items != null ? l.items.size : 0;
        int step = l != null && l.gridMode ? l.gridColumns : 1;
        if (SwordCanvas.isKeyPressed(KEY_UP | KEY_DOWN | KEY_LEFT | KEY_RIGHT) || SwordCanvas.touching) {
            // the keypad cursor shows while the keys move the selection, not after a touch
            cursorVisible = !SwordCanvas.touching;
            if (ui.popup != null) {
                ui.popup.target = null;
            }
        }
        boolean down = SwordCanvas.isKeyPressed(KEY_DOWN);
        if (s.id == 1210 && net != null && rankKind(ui.extra) != null && (down && l.selectedIndex == n - 1
                && pageIndex + 1 < pageCount || SwordCanvas.isKeyPressed(KEY_UP) && l.selectedIndex == 0 && pageIndex > 0)) {
            // past the last row the ranking's next page, before the first its previous one
            l.selectedIndex = down ? 0 : n - 1;
            net.requestRanking(rankKind(ui.extra).id, pageIndex + (down ? 1 : -1));
        } else if (SwordCanvas.isKeyPressed(KEY_UP)) {
            select(l, n, -step);
        } else if (SwordCanvas.isKeyPressed(KEY_DOWN)) {
            select(l, n, step);
        } else if (SwordCanvas.isKeyPressed(KEY_LEFT | KEY_RIGHT)) {
            int d = SwordCanvas.isKeyPressed(KEY_LEFT) ? -1 : 1;
            // a grid moves along its row, and off its side to the next tab; a list switches tabs
            int col = l != null && l.gridMode ? l.selectedIndex % step + d : -1;
            if (col >= 0 && col < step && l.selectedIndex + d < n || ui.style == null) {
                select(l, n, d);
            } else {
                showTab(ui, (ui.extra + d + ui.itemLists.length) % ui.itemLists.length);
            }
        } else if (SwordCanvas.isKeyPressed(KEY_FIRE) || code == TAP_AGAIN) {
            SwordCanvas.clearInput();
            openPanelMenu(s, ui);
        } else if (SwordCanvas.isKeyPressed(KEY_BACK) || code == CLOSE) {
            if (ui.popup != null && ui.popup.target != null) {
                ui.popup.target = null;
            } else {
                back(s);
            }
        } else if (code == VIEW_ITEM && ui.meta != null) {
            Object o = ui.meta.overrideTarget != null ? ui.meta.overrideTarget : selected(ui);
            showItem(ui, o instanceof SpriteHeader ? ((SpriteHeader) o).chunk : ui.meta.selectedItem);
        } else if (code == VIEW_MAIL && selected(ui) instanceof SpriteHeader && net != null) {
            net.queryBytes(REQ_MAIL, ((SpriteHeader) selected(ui)).crc);
        } else if (l != null && l.tableMode && code >= l.id && code < l.id + 2 * n) {
            // a row or its 购买 button: the trade menu of that row
            l.selectedIndex = (code - l.id) % n;
            openPanelMenu(s, ui);
        }
    }

    /** Moves the selection of list l (n rows) by d, kept in the list; the keypad cursor follows. */
    private static void select(ItemListView l, int n, int d) {
        if (l == null || n == 0) {
            return;
        }
        l.selectedIndex = Math.max(0, Math.min(n - 1, l.selectedIndex + d));
        ItemListView.instance = l;
        Widget.focusOwner = l.id;
        Widget.touchState = 3;
        Widget.touchId = l.selectedIndex;
    }

    /** Shows tab i: its list takes the selection, the tooltip and the pane. */
    private void showTab(DecodeContext ui, int i) {
        ui.extra = ui.style.selectedIndex = i;
        ui.list = ui.itemLists[i];
        ItemListView.instance = ui.list;
        if (ui.popup != null) {
            ui.popup.itemSlot = ui.list;
            ui.popup.target = null;
        }
        if (ui.meta != null && screen.id != 1134) {
            ui.meta.source = ui.list;
        }
        if (screen.id == 1131 || screen.id == 1137 || screen.id == 1112) {
            ui.menu = actionMenu(menuOf(screen.id)); // the 称号 and 属性 tabs, 黑名单, 副本 and 奖励 have their own menus
        }
        if (screen.id == 1205 && i > 0 && hero.questSlot != null) {
            hero.questSlot.requestSlotData(i, 1); // the role's bids or sales
        }
        if (screen.id == 1210 && rankKind(i) != null && net != null) {
            net.requestRanking(rankKind(i).id, 0); // the tab's ranking, from its first page
        }
    }

    /** The object of the selected row, or null. */
    private static Object selected(DecodeContext ui) {
        ItemRecord r = ui.list != null ? ui.list.getSelectedItem() : null;
        return r != null ? r.extra : null;
    }

    /** The tooltip shows item (no row of the list need hold it). */
    private static void showItem(DecodeContext ui, Item item) {
        if (item != null) {
            if (ui.popup == null) {
                ui.popup = new ItemTooltip();
            }
            ui.popup.target = item;
            ui.popup.enabled = true;
        }
    }

    /** Fire on a panel: its action menu at the selected row, or, for a panel without one, the row itself. */
    private void openPanelMenu(Stage s, DecodeContext ui) {
        ItemRecord r = ui.list != null ? ui.list.getSelectedItem() : null;
        if (ui.menu == null) {
            if (r != null) {
                activate(s, ui.list.selectedIndex);
            }
            return;
        }
        int x = r != null ? r.cost + 20 : screenWidth >> 2, w = ui.menu.getMaxWidth() + 16;
        if (ui.popup != null && r != null && r.extra instanceof Item) {
            x = tooltipRight + w <= screenWidth ? tooltipRight : tooltipLeft - w; // beside the item's tooltip
        }
        showMenu(ui.menu, x, r != null ? r.sortOrder + lineHeight : screenHeight >> 1);
    }

    /**
     * Entry index (label) of the open panel's action menu was chosen: 查看/详情/详细 (and a mail's
     * 查看附件) show the row, 选择 picks it, 返回 goes back; the panel's other joined entries ask the server
     * (the README lists them by panel); an entry not joined shows Texts.featureClosedMessage.
     */
    private void panelAction(int index, String label) {
        Stage s = screen;
        if (s.id == 15) {
            roleAction(index);
            return;
        }
        if (s.id == 1100 && chatPick != null) {
            chatAction(label); // the menu of the chat line tapped
            return;
        }
        if (s.id == 1100 && socialTarget != null) {
            socialAction(label); // the menu of the player tapped
            return;
        }
        if (s.id == 1100) {
            npcAction(index); // the menu of the NPC talked to
            return;
        }
        DecodeContext ui = s.ui;
        Object o = ui != null ? selected(ui) : null;
        // the name of the selected friend (好友's tabs) or guild member (成员列表)
        String who = o instanceof RecordHeader ? ((RecordHeader) o).label : o instanceof ConfigEntry ? ((ConfigEntry) o).name : null;
        if (ui == null || label == null) {
            return;
        } else if (label.equals("返回")) {
            back(s);
        } else if (label.equals("查看") || label.equals("详情") || label.equals("查看详情") || label.equals("查看物品")
                || label.equals("详细")) {
            if (o instanceof Skill && s.id == MOUNT_OFFERS) {
                // a mount's offer: what 1921 read, as 技能详情 shows the mount's skills
                showNotice(((Skill) o).name + " " + ((Skill) o).extraFlag + "级：" + ((Skill) o).description, (byte) 2, 0);
            } else if (o instanceof Skill && skillShopId == s.id && net != null) {
                inspectSkill = (Skill) o; // 1593 fills it with its description and body
                net.queryBytes(REQ_SKILL, inspectSkill.ownerId);
            } else if (s.id == 1120 && ui.meta != null) {
                showItem(ui, ui.meta.selectedItem);
            } else if (o instanceof Quest) {
                openScreen(1124, s.id);
            } else if (o instanceof Item) {
                if (s.id == EQUIPMENT && !((Item) o).parsed && net != null) {
                    // its details: 1565 fills them in (Game.inspectItem), and the tooltip shows them
                    inspectItem = (Item) o;
                    net.sendEquipQuery(hero.equipVersion, slotCode(ui.list.selectedIndex));
                }
                showItem(ui, (Item) o);
            } else if (ui.meta != null) {
                ui.meta.overrideTarget = o;
            }
        } else if (s.id == MOUNT_OFFERS && label.equals("学习") && o instanceof Skill && net != null) {
            // the mount's new skill: 1919 puts it into the mount's skills
            net.sendMount(PacketConnection.MOUNT_LEARN, hero.subActors[s.below.ui.list.selectedIndex].entityId,
                    ByteUtil.longToBytes(((Skill) o).ownerId, 4));
            closeScreen();
        } else if (label.equals("学习") && o instanceof Skill && net != null) {
            // the skill shop's offer learned: 1599 answers
            int k = ((Skill) o).ownerId;
            net.send(REQ_LEARN, new byte[] {(byte) (skillShopId >> 8), (byte) skillShopId, (byte) (k >> 24), (byte) (k >> 16),
                    (byte) (k >> 8), (byte) k});
        } else if (s.id == 1131 && o instanceof Integer && (label.equals("装配称号") || label.equals("卸载称号")) && net != null) {
            // the title worn, or none: the hero's lines (1876) and the worn title (1761) answer
            net.wearTitle(label.equals("装配称号") ? ((Integer) o).intValue() : 0);
        } else if (s.id == 1131 && label.equals("保存更改") && hero.honorIds != null && net != null) {
            // the worn line (1762 carries one) when it changed since the screen last had the lines (1876, honorSnapshot)
            if (hero.honorSnapshot == null || hero.honorIds[0] != hero.honorSnapshot[0]) {
                net.wearTitle(hero.honorIds[0]);
            }
        } else if (label.equals("查看附件") && o instanceof SpriteHeader) {
            showItem(ui, ((SpriteHeader) o).chunk);
        } else if (s.id == 1120 && ui.meta != null && (label.equals("接受任务") || label.equals("完成任务"))) {
            answerQuest(ui.meta);
        } else if (label.equals("放弃任务") && o instanceof Quest && net != null) {
            // the wait for 1520 drops the quest (pendingData: its id) and goes back to the list
            pendingData = net.abandonQuest(((Quest) o).questId);
            openScreen(1520, 0, 1122);
        } else if (label.equals("寻路") && o instanceof Quest) {
            // the hero walks to the quest's hand-in NPC (Quest.targetValue), when it is on the map
            Actor npc = actors.findById(((Quest) o).targetValue);
            closeScreen();
            if (npc != null) {
                hero.moveTo(npc.posX, npc.posY, TALK_RANGE, 0);
            }
        } else if (label.equals("传送") && o instanceof Quest && net != null) {
            closeScreen();
            net.send(REQ_QUEST_TRAVEL, ByteUtil.longToBytes(((Quest) o).questId, 2)); // 1650 puts the hero by its NPC
        } else if (label.equals("写邮件") && s.id == 1138) {
            InputDialog.inputMode = 0; // the receiver, then the title and the content, each confirmed in updatePanel
            showInput(2, null);
        } else if ((label.equals("删除") || label.equals("删除已读")) && s.id == 1138 && net != null) {
            // the selected mail, or every read one: 1555 drops them from the list
            ObjectList mails = hero.eventList;
            int[] ids = new int[mails != null ? mails.size : 0];
            int n = 0;
            for (int i = 0; i < ids.length; i++) {
                SpriteHeader m = (SpriteHeader) mails.items[i];
                if (label.equals("删除") ? m == o : (m.mask & 1) != 0) {
                    ids[n++] = m.crc;
                }
            }
            net.deleteMails(ids, n);
        } else if ((label.equals("删除好友") && ui.extra == 0 || label.equals("删除") && ui.extra == 1) && s.id == 1137
                && o instanceof RecordHeader && net != null) {
            net.removeRelation(((RecordHeader) o).id, ui.extra + 1); // 1542 drops it from the tab's list
        } else if (label.equals("拉黑名单") && ui.extra == 0 && o instanceof RecordHeader && net != null) {
            net.blackList(((RecordHeader) o).label); // 1542 and 1547 move it to 黑名单
        } else if ((label.equals("新增好友") || label.equals("添加")) && s.id == 1137) {
            showInput(11, null); // the name, sent by updatePanel once confirmed (添加 on 黑名单 black-lists it)
        } else if (label.equals("删除仇人") && ui.extra == 2 && o instanceof RecordHeader && net != null) {
            net.queryBytes(REQ_REMOVE_ENEMY, ((RecordHeader) o).id); // 1938 drops it from 仇敌
        } else if ((label.equals("寄信") || label.equals("邮件")) && who != null) {
            InputDialog.tooltipText = who; // to the friend or member: the title and the content follow
            InputDialog.inputMode = 1;
            showInput(2, null);
        } else if (label.equals("回复") && o instanceof SpriteHeader) {
            InputDialog.tooltipText = ((SpriteHeader) o).name; // to the sender: the title and the content follow
            InputDialog.inputMode = 1;
            showInput(2, null);
        } else if ((label.equals("收附件") || label.equals("退回邮件")) && o instanceof SpriteHeader && net != null) {
            // 收附件: the item into the bag (1570), the mail without it (1551); 退回邮件: 1555 drops it
            net.queryBytes(label.equals("收附件") ? REQ_TAKE_ATTACHMENT : REQ_RETURN_MAIL, ((SpriteHeader) o).crc);
        } else if (label.equals("添加好友") && o instanceof SpriteHeader && net != null) {
            net.addFriend(((SpriteHeader) o).name); // the sender, answered by 1547
        } else if ((label.equals("加为好友") || label.equals("加好友")) && who != null && net != null) {
            net.addFriend(who); // answered by 1547
        } else if (label.equals("组队") && who != null && net != null) {
            net.inviteTeam(who); // the player gets the invitation (1702)
        } else if (label.equals("私聊") && who != null) {
            showInput(4, ByteUtil.encodeUtf16(ByteUtil.toUtf8Bytes(who), 0, -1)); // the private chat dialog to this player
        } else if (label.equals("选择") || label.equals("选择物品")) {
            if (s.id == 1120 && ui.meta != null) {
                chooseReward(ui.meta);
            } else if (s.id == 1126 && o instanceof Item && s.returnTo == 1134 && hero.units != null && net != null) {
                // the trade's 选至交易栏: the cell's whole stack (1410; the other side 1408)
                closeScreen();
                net.tradeItem(ui.extra, ui.list.selectedIndex, ((Item) o).stackCount);
            } else if (s.id == 1126 && o instanceof Item && (s.returnTo == 1205 || s.returnTo == 1134)) {
                // the auction's item on sale or the own shop's: its bag row (1-based) and cell, then its price dialog
                selectedItem = (Item) o;
                selectedItem.bagNumber = (byte) (ui.extra + 1);
                selectedItem.setIndex = (byte) ui.extra;
                selectedItem.slotIndex = ui.list.selectedIndex;
                closeScreen();
                showInput(s.returnTo == 1205 ? 20 : 35, null);
            } else if (s.id == 1126 && o instanceof Item && s.below != null && s.below.id == WAREHOUSE) {
                // the item chosen for the warehouse's 移进仓库: 1570 and 1625 answer
                closeScreen();
                net.sendStoreItem(PacketConnection.STORE_PUT, ui.extra, hero.rowFlags[ui.extra], ui.list.selectedIndex);
            } else if (s.id == 1126 && o instanceof Item && s.below != null && s.below.id == 1254) {
                // 升级: the artifact chosen a level up (1792); 选择法宝: the one giving its level, then the one taking it
                Item it = (Item) o;
                it.setIndex = (byte) ui.extra;
                it.slotIndex = ui.list.selectedIndex;
                closeScreen();
                if (!inheritPick) {
                    net.send(PacketConnection.ARTIFACT_UP, new byte[] {(byte) ui.extra, hero.rowFlags[ui.extra], (byte) it.slotIndex});
                    ui.parent.menu = actionMenu(menuOf(1254));
                } else if (upgradeSource == null || upgradeTarget != null) {
                    upgradeSource = it;
                    upgradeTarget = null;
                } else {
                    upgradeTarget = it;
                }
                refreshScreen(1254);
            } else if (s.id == 1126 && o instanceof Item && s.below != null && s.below.id == 1178) {
                // the bead for the mount's first empty 灵穴 (the first one when none is): 1773 swaps them
                Actor2 m = hero.subActors[s.below.ui.list.selectedIndex];
                int k = 0;
                while (k < m.slots.length - 1 && m.slots[k] != null) {
                    k++;
                }
                closeScreen();
                net.sendMount(PacketConnection.MOUNT_BEAD, m.entityId, new byte[] {(byte) ui.extra, hero.rowFlags[ui.extra],
                        (byte) ui.list.selectedIndex, (byte) k});
            } else if (s.id == 1126 && o instanceof Item && s.below != null && s.below.id == panelId && goodsItems != null) {
                // the item chosen for the shop's 卖出: sold whole, back to the shop
                closeScreen();
                sell((Item) o, ui.extra, ui.list.selectedIndex);
            } else if (s.id == 1126 && o instanceof Item || s.id == 1123 && o instanceof Quest) {
                // the chat's item or quest link: back to the chat dialog with it
                if (o instanceof Item) {
                    linkedItem = (Item) o;
                } else {
                    linkedTask = (Quest) o;
                }
                closeScreen();
                showInput(dialogKind, chatTarget != null && dialogKind == 4
                        ? ByteUtil.encodeUtf16(ByteUtil.toUtf8Bytes(chatTarget), 0, -1) : null);
            } else if (ui.list != null && ui.list.getSelectedItem() != null) {
                ui.list.getSelectedItem().locked ^= true; // marked for what follows
            }
        } else if (s.id == 1190 && (label.equals("修改公告") || label.equals("修改宣言"))) {
            guildEdit = label.equals("修改公告") ? PacketConnection.GUILD_NOTICE : PacketConnection.GUILD_MOTTO;
            showInput(11, null); // the text, sent by updatePanel once confirmed
        } else if (s.id == 1190 && label.equals("工资管理") && hero.mentor != null) {
            showInput(18, null); // the guild's wages (1795) and each rank's quota (1821), sent by updatePanel
        } else if (s.id == 1190 && label.equals("成员列表")) {
            openScreen(1194, s.id);
        } else if (s.id == 1190 && label.equals("退出帮会") && net != null) {
            net.send(REQ_LEAVE_GUILD, ByteUtil.longToBytes(hero.guildId, 2)); // 1717 with none and 1795 (0) answer
        } else if (s.id == 1190 && (label.equals("上周贡献") || label.equals("本周贡献")) && net != null) {
            // the week's (0 last, 1 this) contributions, first page: 1819 fills the list
            net.send(REQ_CONTRIBUTION, new byte[] {(byte) (label.equals("本周贡献") ? 1 : 0), 0, 0});
            panelTitle = label;
            openScreen(CONTRIBUTION, s.id);
        } else if (s.id == 1194 && o instanceof ConfigEntry && (label.equals("提升职务") || label.equals("降低职务")) && net != null) {
            // one rank up or down (ItemRecord2.names 1 帮众 .. 5 副帮主; 移交帮主 hands over the top one)
            int rank = ((ConfigEntry) o).sortOrder + (label.equals("提升职务") ? 1 : -1);
            if (rank >= 1 && rank < ItemRecord2.names.length - 1) {
                net.setGuildRank(((ConfigEntry) o).id, rank);
            }
        } else if (s.id == 1194 && o instanceof ConfigEntry && label.equals("移交帮主") && net != null) {
            net.setGuildRank(((ConfigEntry) o).id, ItemRecord2.names.length - 1); // 1717: the old 帮主 steps down
        } else if (s.id == 1194 && o instanceof ConfigEntry && label.equals("开除帮籍") && net != null) {
            net.queryBytes(REQ_EXPEL, ((ConfigEntry) o).id); // 1809 and 1717 drop the member
        } else if (s.id == 1193 && label.equals("发起城战") && ui.list.selectedIndex >= 0) {
            showInput(23, ByteUtil.toUtf8Bytes(guildNames[ui.list.selectedIndex])); // the reason, sent by updatePanel
        } else if (s.id == 1193 && label.equals("申请加入") && ui.list.selectedIndex >= 0 && net != null) {
            net.applyGuild(guildIds[ui.list.selectedIndex]); // accepted: the guild comes (1717), 帮会 then shows it
        } else if (s.id == 1112 && label.equals("领取奖励") && ui.list.selectedIndex >= 0 && net != null) {
            net.sendAck(REQ_CLAIM_REWARD, (byte) (ui.list.selectedIndex + 1)); // the daily (1) or weekly (2) row: 1570, 2019 answer
        } else if (s.id == 1112 && label.equals("进入副本") && ui.extra == 3 && hero.challenges != null
                && ui.list.selectedIndex >= hero.dungeons.length && net != null) {
            // a challenge's row (after the dungeons'): 2013 answers with the times done
            net.queryBytes(REQ_CHALLENGE, hero.challenges[ui.list.selectedIndex - hero.dungeons.length].id);
        } else if (s.id == 1112 && label.equals("进入副本") && ui.extra == 3 && hero.dungeons != null
                && ui.list.selectedIndex >= 0 && ui.list.selectedIndex < hero.dungeons.length && net != null) {
            net.queryBytes(PacketConnection.DUNGEON, hero.dungeons[ui.list.selectedIndex].id); // 2010: its progress
        } else if ((s.id == 1112 && ui.extra == 4 || s.id == 1210) && label.equals("查看物品详情") && ui.list.selectedIndex >= 0
                && net != null) {
            // the row's reward (the daily or weekly first one left, 2019; the rank's, 2023) in the tooltip; 1565 its details
            Table t = s.id == 1210 ? hero.rankRewards : ui.list.selectedIndex == 0 ? hero.dailyRewards : hero.weeklyRewards;
            Item it = null;
            for (int i = 0; t != null && it == null && i < t.entries.length; i++) {
                if (s.id == 1112 || t.indices[i] == pageIndex * pageSize + ui.list.selectedIndex + 1) {
                    it = t.entries[i];
                }
            }
            if (it != null) {
                inspectItem = it;
                net.queryBytes(PacketConnection.ITEM_DETAILS, it.typeId);
                showItem(ui, it);
            }
        } else if (s.id == 1210 && label.equals("查看奖励") && hero.rankRewards != null) {
            // the ranks' rewards (2023): a line per rank
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < hero.rankRewards.entries.length; i++) {
                Item it = hero.rankRewards.entries[i];
                b.append(i > 0 ? "\n" : "").append("第").append(hero.rankRewards.indices[i]).append("名：").append(it.name).append('*')
                        .append(it.stackCount);
            }
            showNotice(b.toString(), (byte) 2, 0);
        } else if ((s.id == 1205 || s.id == 1231) && label.equals("重新搜索")) {
            closeScreen(); // the search opens its results anew
            showInput(19, null);
        } else if (s.id == 1127 && label.equals("摆摊")) {
            openScreen(1134, s.id); // the own shop
        } else if (s.id == 1134 && label.equals("上架")) {
            openScreen(1126, s.id); // the bag picker; 选择物品 opens the price dialog (kind 35)
        } else if (s.id == 1134 && o instanceof Item && label.equals("改价")) {
            selectedItem = (Item) o;
            showInput(36, null);
        } else if (s.id == 1134 && o instanceof Item && label.equals("下架") && net != null) {
            Item it = (Item) o;
            net.sendShopItem(it.setIndex, it.slotIndex, 0, it.defaultType, it.altValue);
        } else if (s.id == 1134 && label.equals("选至交易栏")) {
            openScreen(1126, s.id); // the bag picker; 选择物品 offers the chosen cell
        } else if (s.id == 1134 && o instanceof Item && ui.extra == 1 && label.equals("从交易栏撤销") && net != null) {
            int key = hero.units.slotKeys[ui.list.selectedIndex]; // the own cell's bag row and slot: 1410 gives it back
            net.tradeItem(key >> 10, key & 1023, 0);
        } else if (s.id == 1134 && label.equals("修改金钱")) {
            showInput(11, null); // the money, sent by updatePanel once confirmed
        } else if (s.id == 1134 && (label.equals("锁定交易") || label.equals("取消锁定") || label.equals("确定交易")) && net != null) {
            net.sendAck(PacketConnection.TRADE_LOCK, (byte) (label.equals("取消锁定") ? 0 : label.equals("锁定交易") ? 1 : 2)); // 1415 answers
        } else if (s.id == STALL && o instanceof Item && label.equals("购买") && net != null) {
            net.buyFromStall(hero.stallOwnerId, ((Item) o).index, 1);
        } else if (s.id == 1134 && (label.equals("开业") || label.equals("收摊")) && net != null) {
            net.sendShopOpen(label.equals("开业"));
        } else if (s.id == 1134 && label.equals("修改店名")) {
            showInput(1, null); // the name, sent by updatePanel once confirmed
        } else if (s.id == 1134 && label.equals("销售记录") && net != null) {
            net.requestPage(PacketConnection.SALES, 0); // 1947 fills Game.tradeLog and opens TRADE_LOG
        } else if ((s.id == 1205 || s.id == 1231) && label.equals("出售物品")) {
            openScreen(1126, s.id); // the bag picker; 选择 opens the price dialog (kind 20)
        } else if ((s.id == 1205 || s.id == 1231) && o instanceof ObjectDefinition
                && (label.equals("竞价购买") || label.equals("一口买下") || label.equals("撤销出售"))) {
            net.sendAuctionAction(auctioneerId, hero.entityId, ((ObjectDefinition) o).objectId,
                    label.equals("竞价购买") ? 0 : label.equals("一口买下") ? 1 : 2);
        } else if (s.id == 1127 && o instanceof Item && (label.equals("使用") || label.equals("全部使用"))) {
            // the 7 slot bytes of useSkillSlot: bag row, its version, slot (the grid's cell), item id; 全部使用 once a count
            byte[] slot = new byte[7];
            slot[0] = (byte) ui.extra;
            slot[1] = hero.rowFlags[ui.extra];
            slot[2] = (byte) ui.list.selectedIndex;
            ByteUtil.writeBigEndian(((Item) o).typeId, 4, slot, 3);
            for (int n = label.equals("使用") ? 1 : ((Item) o).stackCount; n > 0; n--) {
                net.sendItemUse(2, hero.entityId, slot);
            }
        } else if (s.id == 1127 && o instanceof Item && label.equals("添至快捷栏")) {
            net.queryBytes(REQ_BAR_ITEM, ((Item) o).typeId); // 1609: the bar with it on a free key
        } else if (s.id == 1127 && o instanceof Item && label.equals("添至聊天")) {
            linkedItem = (Item) o; // the chat dialog with the item's link
            showInput(3, null);
        } else if ((s.id == 1127 && ui.extra == 0 || s.id == EQUIPMENT) && label.equals("修复碎裂")) {
            // as 1603's kinds: 1 a worn slot (1681 answers), 2 a cell of the bag's row 0 (1570)
            boolean worn = s.id == EQUIPMENT;
            net.sendStoreItem(REQ_REPAIR, worn ? 1 : 2, worn ? hero.equipVersion : hero.rowFlags[0],
                    worn ? slotCode(ui.list.selectedIndex) : ui.list.selectedIndex);
        } else if (s.id == 1127 && label.equals("培养元魂")) {
            net.sendStoreItem(REQ_MOUNT_SOUL, ui.extra, hero.rowFlags[ui.extra], ui.list.selectedIndex); // 1790 answers
        } else if (s.id == 1127 && o instanceof Item && label.equals("装备") && ui.extra == 0) {
            net.sendEquip(hero.rowFlags[0], ui.list.selectedIndex);
        } else if (s.id == EQUIPMENT && o instanceof Item && label.equals("卸下")) {
            net.sendTakeOff(hero.equipVersion, slotCode(ui.list.selectedIndex)); // 1574 puts it in the bag
        } else if (s.id == INSPECT && label.equals("查看装备")) {
            openScreen(INSPECT_EQUIPMENT, s.id); // the equipment its 1758 carried
        } else if (s.id == WAREHOUSE && o instanceof Item && label.equals("移出仓库")) {
            net.sendStoreItem(PacketConnection.STORE_TAKE, ui.extra, hero.storageVersions[ui.extra], ui.list.selectedIndex);
        } else if ((s.id == 1127 || s.id == WAREHOUSE) && (label.equals("整理") || label.equals("整理背包"))) {
            net.sendAck(PacketConnection.BAG_TIDY, (byte) ui.extra); // 1579: the tab's row, its items from the first cell on
        } else if (s.id == WAREHOUSE && label.equals("整理仓库")) {
            net.sendAck(PacketConnection.STORE_TIDY, (byte) ui.extra); // 1622: the tab's row, its items from the first cell on
        } else if (s.id == 1127 && label.equals("背包扩容")) {
            net.sendAck(PacketConnection.BAG_EXPAND, (byte) ui.extra); // 1697: the tab's row larger
        } else if (s.id == WAREHOUSE && label.equals("仓库扩容")) {
            net.sendAck(PacketConnection.STORE_EXPAND, (byte) ui.extra); // 1698: the tab's row larger
        } else if (s.id == WAREHOUSE && label.equals("移进仓库")) {
            openScreen(1126); // the bag's items: the one chosen (选择物品) goes into the warehouse
        } else if ((s.id == 1127 || s.id == WAREHOUSE) && o instanceof Item && label.equals("移动")) {
            movingRow = ui.extra;
            movingSlot = ui.list.selectedIndex;
            ui.menu = actionMenu(Texts.putDownActions);
        } else if ((s.id == 1127 || s.id == WAREHOUSE) && (label.equals("放下") || label.equals("取消移动"))) {
            if (label.equals("放下")) {
                boolean store = s.id == WAREHOUSE; // 1628 answers, or 1576 for the bag
                net.sendMove(store ? PacketConnection.STORE_MOVE : PacketConnection.BAG_MOVE, movingRow,
                        (store ? hero.storageVersions : hero.rowFlags)[movingRow], movingSlot, ui.list.selectedIndex);
            }
            ui.menu = actionMenu(menuOf(s.id));
        } else if ((s.id == 1127 || s.id == WAREHOUSE) && o instanceof Item && label.equals("丢弃")) {
            boolean store = s.id == WAREHOUSE; // 1625 empties the cell, or 1570 for the bag
            net.sendStoreItem(store ? PacketConnection.STORE_DROP : PacketConnection.DROP, ui.extra,
                    (store ? hero.storageVersions : hero.rowFlags)[ui.extra], ui.list.selectedIndex);
        } else if (panelId == s.id && goodsItems != null && o instanceof Item && label.equals("购买")) {
            // one of the goods, named by its index
            Item g = (Item) o;
            g.slotIndex = ui.list.selectedIndex;
            g.stackCount = 1;
            net.sendItemAction(selectedNpc, (byte) 0, g, false, true, false, goodsMode, (byte) 0, null,
                    PacketConnection.SHOP_ITEM);
        } else if (panelId == s.id && goodsItems != null && label.equals("卖出")) {
            openScreen(1126); // the bag's items: the one chosen (选择物品) is sold
        } else if (panelId == s.id && goodsItems != null && label.equals("淘宝") && net != null) {
            net.requestPage(PacketConnection.SHOP_SEARCH, 0); // the open shops (1950) open SHOPS
        } else if (panelId == s.id && goodsItems != null && label.startsWith("卖出全部")) {
            // each white (rank 0), green (rank 2) or purple (rank 3) piece of equipment in the bag (Texts.colorValues)
            int rank = label.equals("卖出全部白装") ? 0 : label.equals("卖出全部绿装") ? 2 : 3;
            for (int i = 0; i < hero.skillCounts[0] && i < hero.skillTable[0].length; i++) {
                Item e = hero.skillTable[0][i];
                if (e != null && e.rank == rank && e.sellable) {
                    sell(e, 0, i);
                }
            }
        } else if (panelId == s.id && menuEntries != null && label.equals("开始打造") && ui.list.selectedIndex >= 0) {
            craftGuide = menuEntries[ui.extra].subs[ui.list.selectedIndex];
            net.sendCraft(panelId, craftGuide.id);
        } else if (s.id == 1254 && ui.list.selectedIndex >= 0 && (label.equals("装配") || label.equals("卸下") && o != null)) {
            // the bag cell to swap with the selected slot (1989 answers): 卸下 a free cell of 装, 装配 the bag's first artifact
            int bag = 0, cell = -1;
            for (int r = 0; cell < 0 && r < hero.skillTable.length; r++) {
                for (int i = 0; cell < 0 && i < hero.skillCounts[r] && i < hero.skillTable[r].length; i++) {
                    Item it = hero.skillTable[r][i];
                    if (label.equals("卸下") ? r == 0 && it == null : it != null && it.itemType == 2 && it.subType == 3) {
                        bag = r;
                        cell = i;
                    }
                }
            }
            if (cell >= 0) {
                net.sendArtifact(bag, hero.rowFlags[bag], cell, ui.list.selectedIndex);
            }
        } else if (s.id == 1254 && label.equals("丢弃") && o != null) {
            net.dropArtifact(hero.artifactVersion, ui.list.selectedIndex); // 2006 empties the slot
        } else if (s.id == 1254 && (label.equals("属性升级") || label.equals("法宝继承"))) {
            inheritPick = label.equals("法宝继承");
            ui.menu = actionMenu(inheritPick ? Texts.treasureSelectActions : Texts.upgradeActions);
        } else if (s.id == 1254 && (label.equals("升级") || label.equals("选择法宝"))) {
            openScreen(1126, s.id); // the bag's items: 选择物品 upgrades the one chosen (1792) or chooses it to inherit
        } else if (s.id == 1254 && label.equals("升级说明")) {
            showNotice(Texts.artifactDescription, (byte) 2, 0);
            ui.menu = actionMenu(menuOf(s.id));
        } else if (s.id == 1254 && label.equals("确定继承")) {
            // the first artifact chosen passes its level to the second: 2026 tells both
            if (upgradeSource != null && upgradeTarget != null && upgradeSource != upgradeTarget && net != null) {
                net.send(PacketConnection.INHERIT, new byte[] {upgradeSource.setIndex, hero.rowFlags[upgradeSource.setIndex],
                        (byte) upgradeSource.slotIndex, upgradeTarget.setIndex, hero.rowFlags[upgradeTarget.setIndex],
                        (byte) upgradeTarget.slotIndex});
                ui.menu = actionMenu(menuOf(s.id));
            }
        } else if (s.id == 1178 && label.equals("坐骑技能") && ui.list.selectedIndex >= 0 && net != null) {
            net.mountSkills(hero.subActors[ui.list.selectedIndex].entityId); // 1765 brings them into the pane
        } else if (s.id == 1178 && (label.equals("上马") || label.equals("下马")) && ui.list.selectedIndex >= 0 && net != null) {
            net.rideMount(hero.subActors[ui.list.selectedIndex].entityId, label.equals("上马")); // 1780 and 1777 answer
        } else if (s.id == 1178 && label.equals("升级技能") && ui.list.selectedIndex >= 0 && net != null) {
            net.upgradeMountSkill(hero.subActors[ui.list.selectedIndex].entityId, 0); // its first skill: 1919 answers
        } else if (s.id == 1178 && label.equals("放生") && ui.list.selectedIndex >= 0 && net != null) {
            net.releaseMount(hero.subActors[ui.list.selectedIndex].entityId); // 1782 drops it from the list
        } else if (s.id == 1178 && label.equals("坐骑属性") && ui.list.selectedIndex >= 0) {
            showNotice(mountAttributes(hero.subActors[ui.list.selectedIndex]), (byte) 2, 0);
        } else if (s.id == 1178 && label.equals("技能详情") && ui.list.selectedIndex >= 0 && net != null) {
            // each skill 1765 read, with its description; before it, they are asked for
            Actor2 m = hero.subActors[ui.list.selectedIndex];
            StringBuffer b = new StringBuffer();
            for (int k = 0; m.items != null && k < m.items.length; k++) {
                if (m.items[k] != null) {
                    b.append(b.length() > 0 ? "\n" : "").append(m.items[k].name).append(' ').append(m.items[k].extraFlag).append("级：")
                            .append(m.items[k].description);
                }
            }
            if (b.length() > 0) {
                showNotice(b.toString(), (byte) 2, 0);
            } else {
                net.mountSkills(m.entityId);
            }
        } else if (s.id == 1178 && label.equals("坐骑灵穴") && ui.list.selectedIndex >= 0 && net != null) {
            // the beads (1770, in the pane); once shown, the bag's items: the one chosen (选择物品) goes into a 灵穴 (1773)
            Actor2 m = hero.subActors[ui.list.selectedIndex];
            if (m.slots == null) {
                net.queryBytes(PacketConnection.MOUNT_BEADS, m.entityId);
            } else {
                openScreen(1126, s.id);
            }
        } else if (s.id == 1178 && label.equals("扩展坐骑栏") && net != null) {
            net.send(PacketConnection.MOUNT_ROOM, new byte[0]); // 1784: the places, in the caption
        } else if (s.id == 1178 && label.equals("学习技能") && ui.list.selectedIndex >= 0 && net != null) {
            // the skills the mount can learn (1921) in the skill shop's list, whose 学习 learns one
            skillShopId = MOUNT_OFFERS;
            net.queryBytes(PacketConnection.MOUNT_OFFERS, hero.subActors[ui.list.selectedIndex].entityId);
            openScreen(MOUNT_OFFERS, 0, MOUNT_OFFERS);
        } else if (s.id == 1178 && label.equals("遗忘技能") && ui.list.selectedIndex >= 0 && net != null) {
            // its last skill: 1765 lists the ones left
            Actor2 m = hero.subActors[ui.list.selectedIndex];
            int k = m.items != null ? m.items.length - 1 : -1;
            while (k >= 0 && m.items[k] == null) {
                k--;
            }
            if (k >= 0) {
                net.sendMount(PacketConnection.MOUNT_FORGET, m.entityId, new byte[] {(byte) k});
            }
        } else {
            showNotice(Texts.featureClosedMessage, (byte) 2, 0);
        }
    }

    /** Sells the whole stack of item at slot of bag row row to the NPC's shop (1655, flag selling): 1570 and 1752 answer. */
    private void sell(Item item, int row, int slot) {
        item.setIndex = (byte) row;
        item.slotIndex = slot;
        net.sendItemAction(selectedNpc, hero.rowFlags[row], item, true, true, false, goodsMode, (byte) 0, null,
                PacketConnection.SHOP_ITEM);
    }

    /** Draws panel screen s: its widgets, and over them the tooltip. */
    private void drawPanelScreen(Painter g, Stage s) {
        DecodeContext ui = panelOf(s);
        if (ui == null) {
            return; // the UI sheets have not loaded yet
        }
        boolean focused = s == screen && !menuOpen && confirmText == null && prompts.size == 0;
        ui.widget.draw(g, focused);
        if (s.id == WORLD_MAP) {
            drawMap(g, ui);
        }
        if (ui.popup != null && (ui.popup.target != null || ui.list != null && ui.list.getSelectedItem() != null)) {
            ui.popup.draw(g, focused);
        }
    }

    /** A label box at x, y of width w in colour index color with fill fill. */
    public final void drawBox(Painter g, short x, short y, int w, int fill, int color) {
        int bw = w > 0 ? w : 60;
        g.setColor(ByteUtil.getColor(fill & 7) == 0xFFFFFF ? 0x202020 : 0x303030);
        g.fillRect(x - (bw >> 1), y, bw, lineHeight + 2);
        g.setColor(color);
        g.strokeRect(x - (bw >> 1), y, bw - 1, lineHeight + 1);
    }

    /** A button of width × height anchored at x, y; style 0 plain, colour index color. */
    public static void drawButton(Painter g, int x, int y, int width, int height, int style, int color, byte anchor) {
        int ax = (anchor & 1) != 0 ? x - (width >> 1) : (anchor & 8) != 0 ? x - width : x;
        int ay = (anchor & 2) != 0 ? y - (height >> 1) : (anchor & 32) != 0 ? y - height : y;
        g.setColor(style == 0 ? 0x2a3a5a : 0x5a3a2a);
        g.fillRect(ax, ay, width, height);
        g.setColor(ByteUtil.getColor(color % 6));
        g.strokeRect(ax, ay, width - 1, height - 1);
    }

    /** A one-row frame at x, y of width w in colour index color. */
    public static void drawFrame(Painter g, int x, int y, int w, int color, int style) {
        g.setColor(ByteUtil.getColor(color % 6));
        g.strokeRect(x, y, w - 1, lineHeight + 3);
    }
}
