/*
 * Lays out a tab's sections left to right, shrinking them one step at a time until they fit. Each
 * Section wraps a ToolstripSection and lazily pulls layouts from its layout policy, a sequence
 * tried in order as space gets short, caching each step's preferred width. layoutContainer
 * rebuilds the Section list when its size differs from the model, rewinds every section to step 0,
 * then repeatedly sums widths and shrinks one section chosen by priority until the total fits or
 * nothing can shrink. layout then builds content only for sections whose step changed and places
 * them. Adding or removing components clears the list, and invalidateLayout clears only the cached
 * widths.
 */
package com.mathworks.toolstrip.plaf;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.impl.ToolstripSectionComponentWithHeader;
import com.mathworks.toolstrip.impl.ToolstripSectionComponentWrapper;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;
import com.mathworks.toolstrip.sections.IconifiedSectionLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;

public class ToolstripTabLayout implements LayoutManager2 {
	/**
	 * Built once from a throwaway header component and shared by every instance; it supplies the
	 * header's extra height and converts content width to total section width.
	 */
	public static final SectionWithHeaderUI SECTION_HEADER_UI = new ToolstripSectionComponentWithHeader(
		new JButton(""), null).getUI();

	private final ToolstripTabContentPanel fTabContent;

	public ToolstripTabLayout(final ToolstripTabContentPanel tabContent) {
		fTabContent = tabContent;
	}

	@Override
	public float getLayoutAlignmentX(final Container target) {
		return 0;
	}

	@Override
	public float getLayoutAlignmentY(final Container target) {
		return 0;
	}

	@Override
	public void invalidateLayout(final Container target) {
		// Only the cached widths are cleared; the fetched steps, the current step and the built
		// content are kept.
		for (Section section : fSections) {
			section.resetWidths();
		}
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		// An empty list triggers a full rebuild in the next layoutContainer, because the rebuild
		// is keyed on the count differing from the model.
		fSections.clear();
	}
	@Override
	public void addLayoutComponent(String name, Component comp) {
		fSections.clear();
	}
	@Override
	public void removeLayoutComponent(Component comp) {
		fSections.clear();
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		/* We assume that the height of the toolstrip is fixed in the container resizing */
		return new Dimension(3000, target.getHeight());
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		// The preferred width is a fixed 300; every reported height is the container's current
		// height.
		return new Dimension(300, parent.getHeight());
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		/* We really don't care about min width, can go to 1 pixel */
		return new Dimension(1, parent.getHeight());
	}

	public static class Section {
		ToolstripSection fSection;
		ToolstripTab fTab;
		/**
		 * fSectionIndex is the section's position in the tab's model, and it is passed to each
		 * step's width and layout calls.
		 */
		int fSectionIndex;
		int fPriority;
		Iterator<ToolstripSectionLayout> fStepsIterator;
		/* For a given step, what is the width that needs to be allocated? */
		List<Integer> fWidths = Lists.newArrayList();
		/* Step numbers, accumulated during the sizing. */
		List<ToolstripSectionLayout> fSteps = Lists.newArrayList();
		/* Current step */
		int fCurrentStep;
		/* Previous step */
		int fPrevStep;

		JComponent fContent;
		int textWidth;

		public Section(ToolstripTab tab, ToolstripSection section) {
			fTab = tab;
			fSection = section;
			fSectionIndex = tab.getModel().indexOf(section);
			fPriority = section.getAttribute(ToolstripSection.PRIORITY);
			fStepsIterator = section.getLayoutPolicy().iterator();
			// A policy with no layouts throws IllegalArgumentException. advance then fetches step
			// 0 so that currentStep() is always valid.
			Preconditions.checkArgument(fStepsIterator.hasNext(), "Section layout policy should have at least one layout (section \"%s\"",
					section.getName());
			// Create first layout
			advance();
		}

		void reset() {
			// Each layout pass starts again from step 0. The steps already fetched and their
			// cached widths stay available.
			fPrevStep = fCurrentStep;
			fCurrentStep = 0;
		}

		boolean canShrink() {
			return fCurrentStep + 1 < fSteps.size() || fStepsIterator.hasNext();
		}

		boolean canShrinkWithoutIconifying(){
			// This fetches ahead until two steps follow the current one or the policy runs out. It
			// returns true only when shrinking once would still leave a later step. For example,
			// with three steps held and the current step at 1, remaining is 1; fetching one more
			// makes it 2, so the result is true. The policy's final step is therefore held back
			// for the second pass in layoutContainer.
			int remaining = fSteps.size() - fCurrentStep - 1;
			while(remaining < 2 && fStepsIterator.hasNext()){
				advance();
				remaining++;
			}
			return remaining > 1;
		}

		boolean shrink() {
			// An already fetched step is reused when there is one; otherwise the next layout is
			// pulled. This returns false only when the policy is exhausted.
			if (fCurrentStep + 1 < fSteps.size()) {
				fCurrentStep++;
				return true;
			} else {
				if (!fStepsIterator.hasNext()) {
					return false;
				}
				advance();
				fCurrentStep++;
				return true;
			}
		}

		private void advance() {
			fSteps.add(fStepsIterator.next());
			fWidths.add(-1);
		}

		ToolstripSectionLayout currentStep() {
			return fSteps.get(fCurrentStep);
		}

		int getCurrentWidth(int availableHeight) {
			return getWidth(fCurrentStep, availableHeight);
		}

		private int getWidth(int step, int availableHeight) {
			// The result is cached until resetWidths.
			if (fWidths.get(step) == -1) {
				int calculatedWidth = fSteps.get(step).getPreferredWidth(fTab, fSectionIndex, availableHeight);
				fWidths.set(step, calculatedWidth);
			}
			return fWidths.get(step);
		}

		/**
		 * @return horizontal space needed to display the upper-cased section title
		 */
		public int sectionHeaderWidth(){
			String s = fSection.getAttribute(Client.TITLE).trim().toUpperCase(Locale.getDefault());

			Font f = ToolstripTheme.getInstance().getSectionTitleFont();
			// FontMetrics is abstract, so an empty anonymous subclass supplies its default
			// implementations. The text is measured without any screen Graphics.
			FontMetrics fontMetrics = new FontMetrics(f) {};

			final Rectangle2D bounds = fontMetrics.getStringBounds(s, null);
			// The fractional width is truncated, and the value is also stored in textWidth.
			this.textWidth = (int)bounds.getWidth();

			return textWidth;
		}
		int getTotalWidth(int availableHeight){
			int currentWidth = getCurrentWidth(availableHeight);
			int headerWidth = sectionHeaderWidth();

			// An iconified step's width is used as is. Otherwise, the wider of the title and the
			// content is passed through the header UI. For example, content 80 and title 95 give
			// getTotalSectionWidth(95).
			if(!(currentStep() instanceof IconifiedSectionLayout)){
				if(headerWidth>currentWidth){
					currentWidth = SECTION_HEADER_UI.getTotalSectionWidth(headerWidth);
				} else {
					currentWidth = SECTION_HEADER_UI.getTotalSectionWidth(currentWidth);
				}
			}

			return currentWidth;
		}

		public void resetWidths() {
			for(int i = 0; i < fWidths.size(); ++i){
				fWidths.set(i, -1);
			}
		}

	}
	/**
	 * The list is in model order, so index i matches panel.getSectionComponent(i) in layout.
	 */
	private final List<Section> fSections = new ArrayList<Section>();

	@Override
	public void layoutContainer(Container target) {
		ToolstripTabContentPanel panel = (ToolstripTabContentPanel)target;
		ClientCollection model = panel.getTab().getModel();
		Insets insets = panel.getInsets();

		/* Place collapse tab button */
		int collapseButtonWidth = 0;
		JButton button = panel.getCollapseButton();
		// The button is anchored to the bottom-right, and its width plus the right margin is
		// removed from the width the sections can use.
		if(button != null){
			Dimension preferredSize = button.getPreferredSize();
			collapseButtonWidth = preferredSize.width + ToolstripSize.COLLAPSE_BUTTON_RIGHT_MARGIN.get();
			button.setBounds(panel.getWidth() - insets.left - collapseButtonWidth,
					panel.getHeight() - insets.bottom - preferredSize.height - ToolstripSize.COLLAPSE_BUTTON_BOTTOM_MARGIN.get(),
					preferredSize.width, preferredSize.height);
		}


		int availableWidth = panel.getWidth() - insets.left - insets.right - collapseButtonWidth;
		// We also have to exclude height of the Section header
		int availableHeight = panel.getHeight() - insets.top - insets.bottom - SECTION_HEADER_UI.getSectionExtraHeight();
		// Rebuild the sections when their count no longer matches the model
		if (fSections.size() != model.size()) {
			fSections.clear();
			for (Iterator<?> iterator = model.iterator(); iterator.hasNext();) {
				ToolstripSection section = (ToolstripSection) iterator.next();
				// New Sections start with fContent null, so layout builds content for each of
				// them.
				fSections.add(new Section(panel.getTab(), section));
			}
		}
		// Reset the state of all sections before we start
		for (final Section section : fSections) {
			section.reset();
		}
		// Order the sections in priority order.
		final List<Section> orderedSections = new ArrayList<Section>(fSections);
		// Reversing before the stable sort makes sections with equal priority come out in reverse
		// model order. For example, A(2), B(1), C(1) becomes C, B, A, so C is shrunk first. Lower
		// fPriority values are shrunk first.
		Collections.reverse(orderedSections);
		Collections.sort(orderedSections, new Comparator<Section>() {
			@Override
			public int compare(Section o1, Section o2) {
				return o1.fPriority - o2.fPriority;
			}
		});

		// Each pass either moves one section forward by one step or ends, so widths are re-summed
		// after every single shrink.
		while (true) {
			int totalWidth = 0;
			for (Section section : fSections) {
				totalWidth += section.getTotalWidth(availableHeight);
			}
			if (totalWidth <= availableWidth) {
				break;
			}
			// If we get here, then we are too wide
			// At this point we need to keep shrinking
			boolean didWeReduceSomething = false;
			// On the first round of the iteration, try to shrink anything that won't iconify
			for (Section section : orderedSections) {
				// Only the first eligible section in priority order shrinks per pass.
				// canShrinkWithoutIconifying may still fetch steps for the sections it checks
				// before that one.
				if (section.canShrinkWithoutIconifying()) {
					didWeReduceSomething = section.shrink();
					break;
				}
			}
			if(!didWeReduceSomething){
				// On this round allow shrinking to iconify if needed
				for (Section section : orderedSections) {
					if (section.canShrink()) {
						didWeReduceSomething = section.shrink();
						break;
					}
				}
			}

			if (!didWeReduceSomething) {
				// We are stuck, give up
				layout(panel, fSections);
				return;
			}
			// We did reduce something, so we are good to try again
		}
		layout(panel, fSections);
	}

	private static void layout(ToolstripTabContentPanel panel, List<Section> sections) {
		Insets insets = panel.getInsets();
		int startLocation = insets.right;
		int topY = insets.top;
		int availableHeight = panel.getHeight() - insets.top - insets.bottom;
		int sectionHeight = availableHeight - SECTION_HEADER_UI.getSectionExtraHeight();
		for (int i =0; i < sections.size(); i ++) {
			Section section = sections.get(i);
			// The panel must supply a wrapper for each section index.
			ToolstripSectionComponentWrapper wrapper = panel.getSectionComponent(i);

			JComponent content = section.fContent;
			// Create the content if needed
			if(section.fCurrentStep != section.fPrevStep
					|| content == null){
				if(!(section.currentStep() instanceof IconifiedSectionLayout)){
					// A non-iconified step is laid out in the height left after the header and
					// then wrapped with the header. An iconified step gets the full height and no
					// header.
					final JComponent filledSection = section.currentStep().layout(panel.getTab(), i, sectionHeight);
					content = new ToolstripSectionComponentWithHeader(filledSection, section.fSection);
				} else {
					content = section.currentStep().layout(panel.getTab(), i, availableHeight);
				}
				section.fContent = content;
			}
			wrapper.setContent(content);
			int width = section.getTotalWidth(sectionHeight);

			// Every wrapper spans the full height, header included, and sections sit edge to edge.
			wrapper.setBounds(startLocation, topY, width, availableHeight);
			startLocation += width;
		}
	}

}
