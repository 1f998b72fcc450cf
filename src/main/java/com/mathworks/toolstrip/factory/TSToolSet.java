package com.mathworks.toolstrip.factory;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.util.ClassLoaderBridge;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * A <tt>TSToolSet</tt> represents a whole tool set. It's a container for a <tt>TSToolSetContents</tt>
 * and sets of actions and components making up the tools.
 */
public class TSToolSet {

    /**
     * The name of a client property provided on the components which reports whether
     * the component can be disposed.
     */
    public static final String DISPOSABLE_PROPERTY_KEY = "disposable"; //$NON-NLS-1$


    // An enumeration of the two locations where tools for a toolset will be presented.
    public enum ToolLocation {
        TOOLSTRIP_TAB,
        QUICK_ACCESS_BAR
    }


    private final TSToolSetContents fContents;
    // The actions for this tool set, keyed by their names.
    private final Map<String, Action> fActionMap = new HashMap<String, Action>();
    // The components for this tool set, keyed by their names.
    private final Map<String, ToolSupplier> fSupplierMap = new HashMap<String, ToolSupplier>();
    // The tool decorators for this toolset, keyed by their names.
    private final ListMultimap<String, ToolDecorator> fDecoratorMap = ArrayListMultimap.create();
    // The list decorators for this tool set, keyed by their names.
    private final Map<String, ListDecorator> fListDecoratorMap = new HashMap<String, ListDecorator>();
    // Listeners that can track changes for separate tools
    private final Map<String, Listener> fToolSpecificListenerMap = new HashMap<String, Listener>();
    // Listeners which will be notified of any change
    private final List<Listener> fListeners = new ArrayList<Listener>();
    // Used to ensure init() is called only once
    private boolean fInitCalled;
    // The name of the product that is providing this tool set
    private String fProductName;
    // The version of the product that is providing this tool set
    private String fProductVersion;


    public TSToolSet(TSToolSetContents contents) {
        fContents = contents;
    }


    public TSToolSet(TSToolSetContents contents, String productName, String productVersion) {
        fContents = contents;
        fProductName = productName;
        fProductVersion = productVersion;
    }

    // Copies the contents, actions, suppliers and product details of another toolset
    public TSToolSet(TSToolSet toolSet) {
        // The contents and the action and supplier instances are shared with the source toolset.
        // Decorators, list decorators and listeners are not carried over, and init() has not yet
        // been called on the copy.
        fContents = toolSet.fContents;
        fActionMap.putAll(toolSet.fActionMap);
        fSupplierMap.putAll(toolSet.fSupplierMap);
        fProductName = toolSet.fProductName;
        fProductVersion = toolSet.fProductVersion;
    }


    /**
     * Initializes this toolset. Actions and components may be added in this method. If the <tt>TSToolSetContents</tt>
     * for this toolset contains Java initialization code then that code will be invoked, with this toolset passed
     * as the single parameter.
     */
    public void init() {
        // See if there's Java code to initialize this toolset
        if (!fInitCalled &&
            fContents.getInitCode() != null &&
            (fContents.getInitCodeType() == null || fContents.getInitCodeType() == TSToolSetContents.CodeType.JAVA_METHOD)) {
            String toolString = " to initialize " + fContents.getName();
            Method initMethod = getJavaMethod(fContents.getInitCode(), toolString, TSToolSet.class);
            if (initMethod != null) {
                try {
                    // Use 'null' to invoke the method because it should be static
                    initMethod.invoke(null, this);
                } catch (Exception x) {
                    // Something went wrong with the code. Report it and trap it so this doesn't become fatal.
                    Log.log("An error occurred when attempting to invoke " + //$NON-NLS-1$
                            fContents.getInitCode() + toolString + "\n");  //$NON-NLS-1$
                }
                // This is set even if the invoked code threw, so a failing init method is never
                // retried. It is not set when the method could not be resolved, so a later init()
                // call looks it up again and logs again.
                fInitCalled = true;
            }
        }
    }


    public String getName() {
        return fContents.getName();
    }


    public TSToolSetContents getContents() {
        return fContents;
    }


    public String getProductName() {
        return fProductName;
    }


    public String getProductVersion() {
        return fProductVersion;
    }


    public void addAction(String toolName, Action action) {
        // A second action under the same name replaces the first. The tool-specific listener is
        // notified before the general listeners.
        fActionMap.put(toolName, action);
        // Notify any specific listener for this tool
        Listener specificListener = fToolSpecificListenerMap.get(toolName);
        if (specificListener != null) {
            specificListener.actionAdded(this, toolName);
        }
        // Notify all general listeners
        for (Listener listener : fListeners) {
            listener.actionAdded(this, toolName);
        }
    }


    public void updateAction(String toolName) {
        Action action = fActionMap.get(toolName);
        if (action != null) {
            fContents.configure(toolName, action);
        }
    }


    public void configureAndAdd(String toolName, Action action) {
        fContents.configure(toolName, action);
        addAction(toolName, action);
    }


    public void removeAction(String toolName) {
        // Listeners are notified even when no action was registered under this name.
        fActionMap.remove(toolName);
        // Notify any specific listener for this tool
        Listener specificListener = fToolSpecificListenerMap.get(toolName);
        if (specificListener != null) {
            specificListener.actionRemoved(this, toolName);
        }
        // Notify all general listeners
        for (Listener listener : fListeners) {
            listener.actionRemoved(this, toolName);
        }
    }


    public void addSupplier(String toolName, ToolSupplier supplier) {
        fSupplierMap.put(toolName, supplier);
    }


    public Set<Map.Entry<String, Action>> getActions() {
        // The returned set is a live view of the action map. Removing entries through it bypasses
        // listener notification.
        return fActionMap.entrySet();
    }


    public Action getAction(String toolName) {
        Action action = fActionMap.get(toolName);
        if (action == null) {
            // There's no action registered under this name. Check if the TSToolSetContents specifies the
            // name of a class or method to create an action. Custom actions must be registered with the
            // toolset so they can be found later.
            TSToolSetContents.Tool tool = getContents().getTool(toolName);
            if (tool != null && tool.getCode() != null) {
                String className = tool.getCode();
                if (tool.getCodeType() == TSToolSetContents.CodeType.JAVA_ACTION) {
                    // The class name specifies a class to create an action instance.
                    action = createActionFromClass(className, toolName);
                }
                else if (tool.getCodeType() == TSToolSetContents.CodeType.JAVA_METHOD) {
                    // The code string specifies the name of a static method (with zero arguments) that
                    // should be invoked in response to the tool being activated.
                    action = new MethodInvokerAction(className, toolName);
                }
                // A result is cached only when creation succeeded. A failed class lookup, or a
                // code type that is neither JAVA_ACTION nor JAVA_METHOD, leaves nothing
                // registered, so every later call tries again. addAction also notifies listeners,
                // so the first lookup of a lazily created tool fires actionAdded.
                if (action != null) {
                    // Configure the action from the contents and add it to the collection so it can be
                    // found using this method in future calls
                    tool.configure(action);
                    addAction(toolName, action);
                }
            }
        }
        return action;
    }


    /**
     * Create a component to render the state of the tool represented by the action assigned to it.
     * Note that subsequent calls may return a different component of the same or different type.
     *
     * @param toolName The identifier for the tool.
     * @param location Where the component will be presented.
     *
     * @return The component, or null if no component is defined for this tool
     */
    public JComponent getComponent(String toolName, ToolLocation location) {
        ToolSupplier supplier = fSupplierMap.get(toolName);
        return supplier == null ? null : supplier.createTool(location);
    }


    public void addDecorator(String toolName, ToolDecorator decorator) {
        fDecoratorMap.put(toolName, decorator);
    }


    /**
     * Tools can be customized with any number of ToolDecorators at a time. They are returned in the order registered.
     */
    List<ToolDecorator> getDecorators(final String identifier) {
        // The multimap returns an empty list, never null, for an identifier with no decorators.
        // The list is a view backed by the map.
        return fDecoratorMap.get(identifier);
    }


    /**
     * Custom decorations can be applied to popup lists. Only one decorator can be provided
     * for each identifier; adding a second replaces the first.
     * 
     * @param identifier The identifier of popup list to customize.
     * @param decorator The decorator used to customize the popup list.
     */
    public void addListDecorator(String identifier, ListDecorator decorator) {
        fListDecoratorMap.put(identifier, decorator);
    }


    /**
     * Get the ListDecorator registered with this identifier.
     * @param identifier - the identifier of the item to be decorated
     * @return - the list decorator, or null if there is no entry for this identifier
     */
    ListDecorator getListDecorator(final String identifier) {
        return fListDecoratorMap.get(identifier);
    }


    public void addListener(Listener listener) {
        fListeners.add(listener);
    }


    /**
     * Adds a listener which will be notified when actions are added or removed from this toolset
     * for a specific tool.
     * @param listener The listener to add.
     * @param toolName The name of the tool the listener pertains to
     */
    public void addListener(Listener listener, String toolName) {
        // Only one listener is kept per tool, so adding another for the same tool replaces the
        // previous one.
        fToolSpecificListenerMap.put(toolName, listener);
    }


    public void removeListener(Listener listener) {
        fListeners.remove(listener);
    }


    /**
     * Removes an previously added listener, for a specific tool, from this toolset
     */
    public void removeListener(String toolName) {
        // This removes whatever listener is registered for the tool, whichever listener that is.
        fToolSpecificListenerMap.remove(toolName);
    }


    // Create a tool by instantiating a class with the specified name
    private Action createActionFromClass(String className, String toolName) {
        Action action = null;
        try {
            Class actionClass = ClassLoaderBridge.findClass(className);
            // The class needs an accessible no-argument constructor, and the instance must
            // implement Action. Each failure is logged and results in null.
            action = (Action) actionClass.newInstance();
        }
        catch (ClassNotFoundException x) {
            Log.log("Unable to find class " + className + toolString(toolName) + "\n");  //$NON-NLS-1$
        }
        catch (InstantiationException x) {
            Log.log("Unable to instantiate " + className + toolString(toolName) + "\n");  //$NON-NLS-1$
        }
        catch (IllegalAccessException x) {
            Log.log("Unable to access " + className + toolString(toolName) + "\n");  //$NON-NLS-1$
        }
        catch (ClassCastException x) {
            Log.log("The class provided for " + //$NON-NLS-1$
                    toolName + ", " + className + " is not an Action instance\n");
        }
        return action;
    }


    /**
     * Define a callback to identify when actions are added to or removed from a specific tool within a toolset.
     */
    public interface Listener {

        /**
         * Called when an action is added to a tool. 
         * @param toolSet The toolset the action was added to.
         * @param tool The name of the tool the action was added for.
         */
        void actionAdded(TSToolSet toolSet, String tool);

        /**
         * Called when an action is removed from a tool. 
         * @param toolSet The toolset the action was removed from.
         * @param tool The name of the tool the action was removed from.
         */
        void actionRemoved(TSToolSet toolSet, String tool);

    }

    /**
     * ToolDecorators can be used to customize a tool presented at a given location.
     */
    public interface ToolDecorator {

        /**
         * Decorate a tool
         * 
         * @param tool - the tool to be decorated
         * @param location - The ToolLocation where the tool is inserted.
         */
        void decorateTool(final JComponent tool, ToolLocation location);

    }


    /**
     * Custom decorations can be applied to PopupLists. The ListDecorator should be added using
     * the {@link TSToolSet#addListDecorator(String, ListDecorator)} method.
     */
    public interface ListDecorator {
        void decorateList(final PopupList list);
    }


    /**
     * A ToolSupplier provides a dynamic way to customize and manage tool creation. The supplier
     * can return a different type or instance on each call.
     */
    public interface ToolSupplier {
        /**
         * Create a component to render the state of the tool represented by the action assigned to it.
         *
         * @param location  Where the component will be presented.
         *
         * @return The component.
         */
        JComponent createTool(ToolLocation location);
    }


    /**
     * An action which will Invoke a named method when actionPerformed() is called.
     */
    private class MethodInvokerAction extends MJAbstractAction {

        private final String iQualifiedMethodName;
        private final String iToolName;


        private MethodInvokerAction(String qualifiedMethodName, String toolName) {
            iQualifiedMethodName = qualifiedMethodName;
            iToolName = toolName;
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            // The method is resolved on every activation, not when the action is created. A bad
            // name is therefore only reported when the tool is used, and it is reported again each
            // time.
            Method method = getJavaMethod(iQualifiedMethodName, toolString(iToolName));
            if (method != null) {
                try {
                    // Use 'null' to invoke the method because it should be static
                    method.invoke(null);
                } catch (Exception x) {
                    // Something went wrong with the code. Report it and trap it so this doesn't become fatal.
                    Log.log("An error occurred when attempting to invoke " + //$NON-NLS-1$
                            iQualifiedMethodName + toolString(iToolName) + "\n");  //$NON-NLS-1$
                }
            }
        }
    }


    /**
     * Return a public static method given its fully qualified name (including package (if any)) & class
     * & its signature.
     * @return the Method or null
     */
    private Method getJavaMethod(String qualifiedMethodName, String toolString, Class... argumentList) {
        // The text after the last dot is the method name and everything before it is the class:
        // "a.b.C.run" gives class "a.b.C" and method "run". A name with no dot, or one ending in a
        // dot, is rejected and null is returned.
        Method javaMethod = null;

        int classLastIndex = qualifiedMethodName.lastIndexOf('.');
        if ((classLastIndex >= 0) && (classLastIndex < qualifiedMethodName.length() - 1)) {  // should be a qualified name
            String className = qualifiedMethodName.substring(0, classLastIndex);
            String methodName = qualifiedMethodName.substring(classLastIndex + 1);
            try {
                Class methodClass = ClassLoaderBridge.findClass(className);
                // getMethod matches the parameter types exactly. init() passes TSToolSet.class, so
                // an init method must take a single TSToolSet. MethodInvokerAction passes nothing,
                // so its target must take no arguments.
                javaMethod = methodClass.getMethod(methodName, argumentList);

                int modifiers = javaMethod.getModifiers();
                if (!Modifier.isPublic(modifiers)) {
                    Log.log("Method " + qualifiedMethodName + toolString + " is not public\n");  //$NON-NLS-1$
                    javaMethod = null;
                } else if (!Modifier.isStatic(modifiers)) {
                    Log.log("Method " + qualifiedMethodName + toolString + " is not static\n");  //$NON-NLS-1$
                    javaMethod = null;
                }
            }
            catch (ClassNotFoundException x) {
                Log.log("Unable to find class " + className + toolString + "\n");  //$NON-NLS-1$
            }
            catch (NoSuchMethodException x) {
                Log.log("Unable to find method " + qualifiedMethodName + toolString + "\n");  //$NON-NLS-1$
            }
        } else {
            Log.log("Unqualified or invalid method name " + qualifiedMethodName + toolString + "\n");  //$NON-NLS-1$
        }

        return javaMethod;
    }


    /**
     * A formatted string description of the tool - used in error messages.
     */
    private String toolString(String toolName) {
        // For tool "open" in toolset "files" this produces " for open in files".
        return " for " + toolName + " in " + getName();           //$NON-NLS-1$
    }


}
