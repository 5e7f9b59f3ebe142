package net.lorrerel.GUI.platf.basic;

import java.io.IOException;

import javax.swing.UIManager;

import net.lorrerel.GUI.platf.UIInit;

/**
 * Installs the UI delegates of the client's own components, which every look and feel shares;
 * the look-and-feel specific inits add their entries after these.
 */
public class BasicUIInit implements UIInit {

    private static final String BASIC = "net.lorrerel.GUI.platf.basic.";

    public void initUI() throws IOException {
        initUIDefaults(new Object[] {
                "PreviewUI", BASIC + "BasicPreviewUI",
                "AdvancedDialogUI", BASIC + "BasicAdvancedDialogUI",
                "OkCancelPanelUI", BASIC + "BasicOkCancelPanelUI",
                "TriStateBoxUI", BASIC + "BasicTriStateBoxUI",
                "NodeTreeUI", BASIC + "BasicTreeUI",
                "TableUI", BASIC + "BasicTableUI",
                "ToolBarUI", BASIC + "BasicToolBarUI",
                "RootPaneUI", BASIC + "BasicRootPaneUI",
                "ScrollBarUI", BASIC + "BasicScrollBarUI",
                "TextFieldUI", BASIC + "BasicTextFieldUI",
                "TextAreaUI", BASIC + "BasicTextAreaUI" });
    }

    /**
     * Puts the key/value pairs into the UI defaults; a null value removes the key, so the look
     * and feel's own value applies.
     */
    protected void initUIDefaults(Object[] keyValues) {
        UIManager.getDefaults().putDefaults(keyValues);
    }
}
