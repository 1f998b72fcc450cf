package com.mathworks.toolstrip.components.gallery;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WeakPropertyChangeCoupler;
import com.mathworks.toolstrip.accessories.CalloutToolTipManager;
import com.mathworks.toolstrip.accessories.ToolTipContentProvider;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.plaf.GalleryButtonUI;
import com.mathworks.toolstrip.plaf.ToolstripButtonUI;
import com.mathworks.util.StringUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Gallery item button whose orientation is fixed at construction. It can repaint when the action's
 * "checked" property changes and can host an optional favorite button placed inside its own
 * bounds.
 */
public class GalleryButton extends TSButton
{
   private int fLabelLineCount;
   private boolean fShowSelection;
   private boolean fScaleIcon = true;
   private JButton fFavoriteButton;
   private boolean fShowFavoriteUponRollover;
   private MouseListener fMouseListener;
   /**
    * The selection listener is stored under this key so that setShowSelection(false) can find and
    * detach the same instance.
    */
   private static final String SELECTION_LISTENER_KEY = "gallery-button-selection-listener";
   
   public GalleryButton(Action action)
   {
      this(action, ButtonOrientation.VERTICAL);
   }
   
   public GalleryButton(Action action, ButtonOrientation orient)
   {
      super(action);
      
      // Gallery buttons have no mnemonics
      setAutoMnemonicEnabled(false);
      setButtonMnemonic(null);
      // This calls the superclass directly because this class's setOrientation does nothing.
      super.setOrientation(orient);
      
      // Register the button with the CalloutToolTipManager so its tooltip comes from the
      // action's tooltip content provider
      CalloutToolTipManager.getInstance().register(new CalloutToolTipManager.Client()
      {
         @Override
         public JComponent getComponent()
         {
            return GalleryButton.this;
         }
         
         @Override
         public ToolTipContentProvider getToolTipContentProvider()
         {
            return GalleryButton.this.getToolTipContentProvider();
         }
      });
   }
   
   @Override
   public GalleryButtonUI getUI()
   {
      return (GalleryButtonUI)this.ui;
   }

   @Override
   public String getUIClassID()
   {
      return "Toolstrip.GalleryButtonUI";
   }
   
   /**
    * No-op
    */
   @Override
   public TSButton setOrientation(ButtonOrientation orientation)
   {
      // Orientation can only be chosen in the constructor; returning this keeps call chains
      // working.
      return this;
   }
   
   public void setLabelLineCount(final int lineCount)
   {
      this.fLabelLineCount = lineCount;
   }
   
   public int getLabelLineCount()
   {
      return this.fLabelLineCount;
   }
   
   public void setShowSelection(boolean showSelection)
   {
      fShowSelection = showSelection;
      if (fShowSelection) {
         final PropertyChangeListener propertyListener = new PropertyChangeListener()
         {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
               // Only "checked" changes cause a repaint; all other action property changes are
               // ignored.
               if ("checked".equals(event.getPropertyName())) {
                  repaint();
               }
            }
         };
         // Keeping the listener as a client property gives setShowSelection(false) the exact
         // instance to pass to detach.
         putClientProperty(SELECTION_LISTENER_KEY, propertyListener);
         WeakPropertyChangeCoupler.attach(getAction(), propertyListener);
      } else {
         PropertyChangeListener propertyListener = (PropertyChangeListener)getClientProperty(SELECTION_LISTENER_KEY);
         if (propertyListener != null) {
            WeakPropertyChangeCoupler.detach(getAction(), propertyListener);
            putClientProperty(SELECTION_LISTENER_KEY, null);
         }
      }
   }
   
   public boolean showSelection()
   {
      return fShowSelection;
   }
   
   public void setScaleIcon(boolean scale)
   {
      fScaleIcon = scale;
   }
   
   public boolean getScaleIcon()
   {
      return fScaleIcon;
   }
   
   /**
    * Replaces any previous favorite button: the old one is removed from this container and loses
    * the shared listener. Passing null only removes it. The listener is created once and reused
    * for every later favorite button.
    */
   public void setFavoriteButton(JButton button, boolean showUponRollover)
   {
      if (fFavoriteButton != null) {
         remove(fFavoriteButton);
         if (fMouseListener != null) {
            fFavoriteButton.removeMouseListener(fMouseListener);
         }
      }
      
      fFavoriteButton = button;
      if (fFavoriteButton != null) {
         fFavoriteButton.putClientProperty("tool component", Boolean.TRUE);
      }
      fShowFavoriteUponRollover = showUponRollover;
      
      if (fFavoriteButton != null) {
         if (fShowFavoriteUponRollover) {
            // With rollover display the button starts hidden; otherwise its visibility is left as
            // the caller set it.
            fFavoriteButton.setVisible(false);
         }
         add(fFavoriteButton);
         
         if (fMouseListener == null) {
            // The favorite button is only visible upon rollover and disappears when the mouse leaves
            // the gallery button. The listener is also added to the favorite button to cope with the
            // case where the mouse moves _onto_ the favorite button.
            fMouseListener = new MouseAdapter()
            {
               @Override
               public void mouseEntered(MouseEvent event)
               {
                  // The favorite button is not shown while a context menu is open.
                  if (fFavoriteButton != null && fShowFavoriteUponRollover && !MJUtilities.isShowingContextMenu()) {
                     fFavoriteButton.setVisible(true);
                  }
               }
               
               @Override
               public void mouseExited(MouseEvent event)
               {
                  if (fFavoriteButton != null && fShowFavoriteUponRollover) {
                     // Mouse exited means it could have gone from the GalleryButton to the favorite button.
                     // The favorite button itself will be firing the event so the mouse still needs to be inside
                     // the GalleryButton and not the favorite button at the time the event is fired.
                     Point p = event.getPoint();
                     // Events from the favorite button carry its own coordinates; converting them
                     // lets contains() test against this button's bounds.
                     if (event.getComponent() != GalleryButton.this) {
                        p = SwingUtilities.convertPoint(event.getComponent(), p, GalleryButton.this);
                     }
                     
                     // Hide the button if the mouse is not inside the GalleryButton bounds
                     if (!GalleryButton.this.contains(p)) {
                        fFavoriteButton.setVisible(false);
                     }
                  }
               }
               
               @Override
               public void mousePressed(MouseEvent event)
               {
                  if (fFavoriteButton != null && fShowFavoriteUponRollover) {
                     // Mouse is pressed on the GalleryButton, not the favorite button, so that means the
                     // favorite button is not the current target. Hide the button here as it might not
                     // get an exited event.
                     if (event.getComponent() == GalleryButton.this) {
                        fFavoriteButton.setVisible(false);
                     }
                  }
               }
            };
            
            // This button gets the listener only once; each new favorite button gets it separately
            // below.
            addMouseListener(fMouseListener);
         }
         
         fFavoriteButton.addMouseListener(fMouseListener);
      }
      
      // Adding or removing a child changes the layout, so revalidate before repaint.
      revalidate();
      repaint();
   }
   
   @Override
   public void doLayout()
   {
      // Only the favorite button is positioned here; icon and label painting are left to the UI
      // delegate.
      if (fFavoriteButton != null) {
         Dimension favSize = fFavoriteButton.getPreferredSize();
         
         // Vertical example: width 80 and a favorite 16 wide gives x = 80 - 16 - 2 = 62.
         if (getOrientation() == ButtonOrientation.VERTICAL) {
            // Top right corner, just inside the border edge
            fFavoriteButton.setBounds(getWidth() - favSize.width - 2, 2, favSize.width, favSize.height);
         } else {
            // Horizontal example with text: if LEFT_GAP_H + ICON_SIZE_H is 30 and the favorite is
            // 16 wide, x = 30 - 8 = 22.
            int x;
            
            if (StringUtils.isEmpty(getText())) {
               // Put the button just inside the right edge when there is no text
               x = getWidth() - favSize.width - 2;
            } else {
               // Put the button so it will straddle the boundary between the icon and the text
               x = ToolstripButtonUI.LEFT_GAP_H + ToolstripButtonUI.ICON_SIZE_H - favSize.width / 2; 
            }
            
            fFavoriteButton.setBounds(x, 0, favSize.width, favSize.height);
         }
      }
   }

   /**
    * When a content provider exists, the plain Swing tooltip is suppressed and the callout manager
    * supplies the tooltip instead.
    */
   @Override
   public String getToolTipText()
   {
      return getToolTipContentProvider() == null ? super.getToolTipText() : null;
   }

   @Override
   public String getToolTipText(final MouseEvent event)
   {
      return getToolTipContentProvider() == null ? super.getToolTipText(event) : null;
   }
   
   /**
    * Null when there is no action or no "tool-tip-content-provider" value; any other value type
    * fails the cast.
    */
   private ToolTipContentProvider getToolTipContentProvider()
   {
      final Action action = this.getAction();
      return action == null ? null : (ToolTipContentProvider) action.getValue("tool-tip-content-provider");
   }

}
