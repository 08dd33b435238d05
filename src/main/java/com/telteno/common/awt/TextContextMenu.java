package com.telteno.common.awt;

import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Text context menu.
 */
public final class TextContextMenu {
   /**
    * Created on first call to getContextMenu and reused afterwards. Every caller shares the same
    * popup and items.
    */
   private static TextContextMenu sharedInstance = null;
   private final FPopupMenu popup;

   /**
    * Gets context menu for text component, using common popup menu instance. Assumes that textComponent
    * will not be changed for returned popup menu. Otherwise use {@code addContextMenuItems} method.
    *
    * @param textComponent text component
    * @return JPopupMenu
    */
   public static JPopupMenu getContextMenu(JTextComponent textComponent) {
      if(sharedInstance == null) {
         sharedInstance = new TextContextMenu();
      }
      // Rebinds the shared items before updating them. updateMenuItems dereferences textComponent,
      // so null is not accepted.
      sharedInstance.setTextComponent(textComponent);
      sharedInstance.updateMenuItems();
      return sharedInstance.popup;
   }

   /**
    * Add text context menu items to popup menu. Use this method, if component is changed, e.g.,
    * each combo item has it's own text component. Can add text context menu only once.
    *
    * @param textComponent text component
    * @param popup         popup menu
    */
   public static void addContextMenuItems(JTextComponent textComponent, FPopupMenu popup) {
      // The separator is tagged like the items so that removeContextMenuItems also removes it.
      // Each call appends a full new set, so calling twice duplicates the entries.
      JPopupMenu.Separator separator = new JPopupMenu.Separator();
      separator.putClientProperty("TextContextMenu", Boolean.TRUE);
      popup.add(separator);
      TextContextMenu textContextMenu = new TextContextMenu(popup);
      textContextMenu.textComponent = textComponent;
      textContextMenu.updateMenuItems();
   }

   /**
    * Removes context menu items previously added with {@code addContextMenuItems} method.
    *
    * @param contextMenu menu to remove context menu items from
    */
   public static void removeContextMenuItems(FPopupMenu contextMenu) {
      // Removal goes over an array taken before any entry is removed. Only entries tagged with
      // Boolean.TRUE by this class match.
      Component[] components = contextMenu.getComponents();
      for (Component component : components) {
         if(component instanceof JComponent
                 && ((JComponent) component).getClientProperty("TextContextMenu") == Boolean.TRUE) {
            contextMenu.remove(component);
         }
      }
   }

   /**
    * Labels are resolved once per instance, so the shared menu keeps the text it loaded first.
    */
   private final FMenuItem cutMenuItem = new FMenuItem(ResourceUtils.getResourceString("cut"));
   private final FMenuItem copyMenuItem = new FMenuItem(ResourceUtils.getResourceString("copy"));
   private final FMenuItem deleteMenuItem = new FMenuItem(ResourceUtils.getResourceString("delete"));
   private final FMenuItem selectAllMenuItem = new FMenuItem(ResourceUtils.getResourceString("selectAll"));
   private final FMenuItem pasteMenuItem = new FMenuItem(ResourceUtils.getResourceString("paste"));
   private JTextComponent textComponent = null;

   private TextContextMenu() {
      this(new FPopupMenu());
   }

   private TextContextMenu(FPopupMenu popup) {
      this.popup = popup;
      // Listeners read textComponent at click time. Rebinding the shared instance therefore
      // redirects every item.
      createPopupMenu();
      addActionListeners();
   }

   private void setTextComponent(JTextComponent textComponent) {
      this.textComponent = textComponent;
   }

   private void createPopupMenu() {
      cutMenuItem.putClientProperty("TextContextMenu", Boolean.TRUE);
      copyMenuItem.putClientProperty("TextContextMenu", Boolean.TRUE);
      pasteMenuItem.putClientProperty("TextContextMenu", Boolean.TRUE);
      deleteMenuItem.putClientProperty("TextContextMenu", Boolean.TRUE);
      selectAllMenuItem.putClientProperty("TextContextMenu", Boolean.TRUE);
      popup.add(cutMenuItem);
      popup.add(copyMenuItem);
      popup.add(pasteMenuItem);
      popup.add(deleteMenuItem);
      JPopupMenu.Separator separator = new JPopupMenu.Separator();
      separator.putClientProperty("TextContextMenu", Boolean.TRUE);
      popup.add(separator);
      popup.add(selectAllMenuItem);
   }

   private void addActionListeners() {
      final ActionListener cutActionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            performAction(DefaultEditorKit.cutAction, e);
         }
      };
      final ActionListener copyActionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            performAction(DefaultEditorKit.copyAction, e);
         }
      };
      final ActionListener pasteActionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            performAction(DefaultEditorKit.pasteAction, e);
         }
      };
      final ActionListener deleteActionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            delete();
         }
      };
      final ActionListener selectAllActionListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            selectAll();
         }
      };
      copyMenuItem.addActionListener(copyActionListener);
      pasteMenuItem.addActionListener(pasteActionListener);
      cutMenuItem.addActionListener(cutActionListener);
      deleteMenuItem.addActionListener(deleteActionListener);
      selectAllMenuItem.addActionListener(selectAllActionListener);
   }

   /**
    * An action missing from the component's ActionMap makes the item do nothing. The action gets
    * an event whose source is the text component, so it acts on that component.
    */
   private void performAction(String name, ActionEvent event) {
      Action action = getAction(name);
      if(action != null) {
         action.actionPerformed(new ActionEvent(textComponent, event.getID(), event.getActionCommand(),
                 event.getWhen(), event.getModifiers()));
      }
   }

   /**
    * Returns Action by name
    *
    * @param name the name of the action
    * @return Action or null
    */
   private Action getAction(String name) {
      if(textComponent != null) {
         return textComponent.getActionMap().get(name);
      } else {
         return null;
      }
   }

   /**
    * Update menu items states.
    */
   private void updateMenuItems() {
      // Read-only text allows only Copy (with a selection) and Select All.
      if(textComponent.isEditable() == false) {
         cutMenuItem.setEnabled(false);
         deleteMenuItem.setEnabled(false);
         pasteMenuItem.setEnabled(false);
         int len = textComponent.getDocument().getLength();
         selectAllMenuItem.setEnabled(len > 0);
         // Only enable copy if something is selected.
         int selLen = textComponent.getSelectionEnd() - textComponent.getSelectionStart();
         copyMenuItem.setEnabled(selLen > 0);
      } else {
         int selLen = textComponent.getSelectionEnd() - textComponent.getSelectionStart();

         // Enable Cut, Copy and Delete only if have some selected text.
         if(selLen == 0) {
            copyMenuItem.setEnabled(false);
            cutMenuItem.setEnabled(false);
            deleteMenuItem.setEnabled(false);
         } else {
            copyMenuItem.setEnabled(true);
            cutMenuItem.setEnabled(true);
            deleteMenuItem.setEnabled(true);
         }
         int len = textComponent.getDocument().getLength();
         selectAllMenuItem.setEnabled(len > 0);

         // Requires the component's ActionMap to contain pasteAction, because the result is used
         // without a null check.
         pasteMenuItem.setEnabled(getAction(DefaultEditorKit.pasteAction).isEnabled());
      }
   }

   /**
    * Delete selection.
    */
   private void delete() {
      if(textComponent != null) {
         try {
            // Removes the range [start, end). An empty selection removes nothing, and on
            // BadLocationException the document is left unchanged.
            textComponent.getDocument().remove(textComponent.getSelectionStart(),
                    textComponent.getSelectionEnd() - textComponent.getSelectionStart());
         } catch (BadLocationException ignored) {
         }
      }
   }

   /**
    * Select all text.
    */
   private void selectAll() {
      if(textComponent != null) {
         textComponent.selectAll();
      }
   }

}
