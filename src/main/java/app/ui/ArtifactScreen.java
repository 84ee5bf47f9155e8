package app.ui;

import IxviLix.SwordCanvas;
import app.ui3.Painter;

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
            Widget.highlightColor = 268435456;
        } else if (n > 0) {
            if (menuIndex >= n || ((Widget) items.items[menuIndex]).id != Widget.touchId) {
                menuIndex = 0; // a menu just opened
            }
            if (SwordCanvas.isKeyPressed(KEY_UP)) {
                menuIndex = (menuIndex + n - 1) % n;
            } else if (SwordCanvas.isKeyPressed(KEY_DOWN)) {
                menuIndex = (menuIndex + 1) % n;
            } else if (SwordCanvas.isKeyPressed(KEY_FIRE)) {
                Widget.highlightColor = ((Widget) items.items[menuIndex]).id;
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
            boolean quits = confirmQuits;
            closeOverlay();
            if (yes && quits) {
                quit();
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
                updateList(s, rowsOf(s.id).length);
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
            default:
                if (screenState == 1) {
                    screenState = 0; // from an entry back to the list
                } else {
                    closeScreen();
                }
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
                    enterRole(i);
                } else {
                    switchScreen(16);
                }
                break;
            case 16:
                createJob = i >> 1;
                createSex = i & 1;
                showInput(1, null);
                break;
            case 1211:
                // the shop's charge tab: the platform charge of the chosen amount
                platformCharge(CHARGE_AMOUNTS[i]);
                break;
            default:
                if (s.id == 1200 && i == 2) {
                    openScreen(1211, s.id);
                } else {
                    screenState = 1; // the entry is shown
                }
                break;
        }
    }

    static final int[] CHARGE_AMOUNTS = {10, 20, 30, 50, 100, 300, 500};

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
            case 6:
                openUserCenter();
                break;
            case 8:
                showConfirm("退出游戏？", Texts.cancelConfirmLabels, true);
                break;
            default:
                showNotice(Texts.startMenuItems[i], (byte) 0, 0);
                break;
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

    /** The world's menu: one entry per panel, each running a script that opens it. */
    final void openMainMenu() {
        MenuItem2 root = new MenuItem2(1, 0, "菜单", 0, -1);
        String[] names = {"任务", "背包", "状态", "好友", "排行", "商城", "聊天", "辅助设置", "用户中心", "退出游戏"};
        // screen ids; below 0: -3 chat dialog, -16 auto-medicine dialog, -1 user center, -6 quit
        int[] ids = {1122, 1127, 1131, 1137, 1210, 1200, -3, -16, -1, -6};
        for (int i = 0; i < names.length; i++) {
            MenuItem2 item = new MenuItem2(100 + i, 0, names[i], 0, i);
            int id = ids[i];
            item.script = id > 0 ? new byte[] {0, 5, 2, 0, 2, (byte) (id >> 8), (byte) id}
                    : id == -1 ? new byte[] {0, 4, 4, 0, 1, 3}
                    : id == -6 ? new byte[] {0, 3, 6, 0, 0} : new byte[] {0, 4, 8, 0, 1, (byte) -id};
            item.parentMenu = root;
            item.advance = lineHeight + 4; // rows as tall as the font
            root.addChild(item);
        }
        root.setBounds(10, screenHeight - lineHeight - 4, root.getMaxWidth(), root.advance); // grows up from 菜单
        activeMenu = root;
        menuOpen = true;
        Widget.highlightColor = 0;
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
                    showNotice(ByteUtil.decodeUtf8(script, b, l), (byte) 0, 0);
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
        g.setColor(0xffffff);
        g.drawText((hero.name != null ? hero.name : "") + "  Lv" + hero.level
                + (TileMap.mapName != null ? "  " + TileMap.mapName : ""), 4, 2, 20);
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
                    slots[i].drawTarget(g, i, sx + i * 42, sy, 40);
                }
            }
        }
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

    /** An in-game panel: its title and the rows of the data its packets filled. */
    private void drawPanelScreen(Painter g, Stage s) {
        int w = screenWidth, h = screenHeight;
        drawPanel(g, 10, 10, w - 20, h - 20, 0x181820);
        drawPanelFrame(g, 10, 10, w - 20, h - 20, 17, 7);
        g.setColor(0xffe080);
        g.drawText(titleOf(s.id), w >> 1, 14, 17);
        String[] rows = rowsOf(s.id);
        if (rows.length == 0) {
            g.setColor(0x808080);
            g.drawText(dataReady || !s.dirty ? "无" : "请稍候...", w >> 1, h >> 1, 17);
        } else {
            drawRows(g, s, rows);
            if (screenState == 1 && s == screen && s.panel.row < rows.length) {
                drawPanel(g, 30, h / 3, w - 60, h / 3, 0x202838);
                g.setColor(0xffffff);
                ByteUtil.drawTextAligned(g, rows[s.panel.row], w >> 1, h / 3 + 8, w - 80, 17);
            }
        }
        s.dirty = false;
    }

    static String titleOf(int id) {
        switch (id) {
            case 1122: return "任务";
            case 1127: return "背包";
            case 1131: return "状态";
            case 1137: return "好友";
            case 1138: return "邮件";
            case 1178: return "查看";
            case 1200: return "商城";
            case 1210: return "排行";
            case 1211: return "充值";
            case 1254: return "法宝";
            default: return controller.panelTitle != null ? controller.panelTitle : "";
        }
    }

    /** The rows a panel lists, from what its packets filled. */
    String[] rowsOf(int id) {
        ObjectList rows = new ObjectList();
        switch (id) {
            case 1127:
                if (hero != null && hero.skillTable != null) {
                    for (int k = 0; k < hero.skillTable.length; k++) {
                        for (int i = 0; hero.skillTable[k] != null && i < hero.skillTable[k].length; i++) {
                            Item it = hero.skillTable[k][i];
                            if (it != null && it.name != null) {
                                rows.add(it.name + (it.stackCount > 1 ? " x" + it.stackCount : ""));
                            }
                        }
                    }
                }
                break;
            case 1131:
                if (hero != null) {
                    rows.add((hero.name != null ? hero.name : "") + "  " + hero.level + "级");
                    for (int i = 0; i < Texts.basicAttributeNames.length; i++) {
                        rows.add(Texts.basicAttributeNames[i] + "  " + hero.getAttribute(i));
                    }
                }
                break;
            case 1200:
                for (int i = 0; i < Texts.shopTabs.length; i++) {
                    rows.add(Texts.shopTabs[i]);
                }
                break;
            case 1211:
                for (int i = 0; i < CHARGE_AMOUNTS.length; i++) {
                    rows.add(CHARGE_AMOUNTS[i] + "元");
                }
                break;
            case 1210:
                for (int i = 0; rankNames != null && i < rankNames.length; i++) {
                    rows.add((i + 1) + ". " + rankNames[i] + (rankScores != null && i < rankScores.length ? "  " + rankScores[i] : ""));
                }
                break;
            case 1112:
                for (int i = 0; eventTitles != null && i < eventTitles.length; i++) {
                    rows.add(eventTitles[i]);
                }
                break;
            default:
                if (goodsList != null && panelId == id) {
                    for (int i = 0; i < goodsList.length; i++) {
                        rows.add(goodsList[i].name + "  " + moneyText(goodsList[i].price, goodsCurrency));
                    }
                } else if (menuEntries != null && panelId == id) {
                    for (int i = 0; i < menuEntries.length; i++) {
                        for (int j = 0; menuEntries[i].subs != null && j < menuEntries[i].subs.length; j++) {
                            MenuSub m = menuEntries[i].subs[j];
                            rows.add((m.product != null ? m.product.name : "") + "  " + moneyText(m.cost, (byte) 0));
                        }
                    }
                } else if (activityNames != null) {
                    for (int i = 0; i < activityNames.length; i++) {
                        rows.add(activityNames[i]);
                    }
                }
                break;
        }
        String[] r = new String[rows.size];
        System.arraycopy(rows.items, 0, r, 0, rows.size);
        return r;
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
