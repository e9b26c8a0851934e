/*
 * Builds the SWT widgets that show or edit one record's fields, grouped into sections, either as
 * tabs or as one two-column grid. build reads settings, gets the current group and its TypeInfo,
 * collects and prunes sections, picks the layout, then adds each section. buildField sends each
 * field by kind to a builder that returns FieldControls, which the field's binding receives. The
 * editable flag decides, in every builder, between bordered Text widgets and read-only StyledText
 * with copy support. A section's first control is stored as widget data, so focusCurrent can focus
 * it later.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Application;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class RecordPage extends FieldEditorBase {
	/**
	 * Both values are used only as the heightHint of multi-line text, chosen by the editable flag
	 * rather than by field kind.
	 */
	private static final int MULTI_LINE_HEIGHT = 120;
	private static final int SINGLE_LINE_HEIGHT = 60;
	
	/**
	 * These statics are created once at class load from Display.getCurrent(), which returns a
	 * display only on the UI thread, so the class must first be loaded there; every page shares
	 * them.
	 */
	private static final Image MAP_ICON = new Image( Display.getCurrent(), RecordPage.class.getResourceAsStream("/com/fensalix/bfolders/eclipse/forms/Flag Green 16 n p.png"));
	private static final Image VIEW_ICON = new Image( Display.getCurrent(), RecordPage.class.getResourceAsStream("/com/fensalix/bfolders/eclipse/forms/View 16 n p.png"));
	private static final Image COG_ICON = new Image( Display.getCurrent(), RecordPage.class.getResourceAsStream("/com/fensalix/bfolders/eclipse/forms/Cog 16 n p.png"));
	/**
	 * Package-visible colour, also created once at class load from the current display.
	 */
	static final Color BACKGROUND = new Color(Display.getCurrent(), 224, 240, 255);

	/**
	 * Set by build; addItem and focusCurrent both branch on it, so they depend on build having run
	 * first.
	 */
	private boolean tabbed;
	/**
	 * The editor area holding this page; in the flat layout its data also holds the first
	 * section's focus control.
	 */
	private EditorComposite container;
	/**
	 * Created only when tabbed is true; each TabItem's data holds that tab's first control.
	 */
	private TabFolder tabFolder;

	private Menu menu;

	/**
	 * menu may be null, in which case buildControls attaches no context menu; editable is a
	 * base-class field set here after super returns.
	 */
	public RecordPage( EditorComposite container, boolean editable, Menu menu ) {
		super( container.current, WorkbenchController.getInstance() );
		this.container = container;
		this.editable = editable;
		this.menu = menu;
	}

	public void build() {
		readSettings();

		NamedGroup group = container.getCurrent().run();
		// The group's name is the key into TypeRegistry.types, and the cast expects the registered
		// value to be a TypeInfo.
		TypeInfo type = (TypeInfo)TypeRegistry.types.get(group.getName());

		List sections = collectSections( type, group );
		// Pruning happens before sections.size() is read below, so the tab decision sees the
		// pruned list.
		dropEmptyFields( sections );

		// Tabs are used only when the tabbed layout is preferred and there is more than one
		// section; a single section always uses the flat grid.
		tabbed = ItemMover.getInstance().getSettings().shouldAlwaysUseTabbedLayout() && sections.size() > 1; 

		if ( tabbed ) {
			container.setLayout( new GridLayout() );
			tabFolder = new TabFolder(container, SWT.NONE);
			// On Cocoa and GTK the folder and later the container are painted white, with
			// backgrounds inherited so child widgets match.
			if ( Application.IS_COCOA || Application.IS_GTK ) {
				tabFolder.setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				tabFolder.setBackgroundMode(SWT.INHERIT_DEFAULT);
			}
			// The folder fills the container's single-column grid in both directions.
			GridData tabData = new GridData( SWT.FILL, SWT.FILL, true, true );
			tabFolder.setLayoutData(tabData);
			tabFolder.addSelectionListener(new DelegatingSelectionListener(this));
			if ( Application.IS_COCOA || Application.IS_GTK ) {
				container.setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				container.setBackgroundMode(SWT.INHERIT_DEFAULT);
			}
		}
		else {
			// Flat layout: a two-column grid with the caption on the left and the value on the
			// right, painted white on every platform.
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			gridLayout.horizontalSpacing = 10;
			container.setLayout(gridLayout);
			container.setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
		
		// Only index 0 is passed as first; in the flat layout this skips its leading spacer and
		// makes its first control the focus target.
		for ( int q = 0; q < sections.size(); q++ ) {
			Section section = (Section)sections.get(q);
			addItem(section, q == 0, type);
		}
	}

	/**
	 * Adds one section either as a new tab with its own two-column composite or as rows appended
	 * to the shared container grid.
	 */
	private void addItem( Section section, boolean first, TypeInfo type ) {
		if ( tabbed ) {
			TabItem item = new TabItem( tabFolder, SWT.NONE );
			
			// The type section takes its tab title and icon from the TypeInfo, other sections from
			// their own label; a missing icon leaves the tab without an image.
			if ( section.isTypeSection() ) {
				item.setText(type.label);
				Image icon = ItemImages.getImage(type.iconKey);
				if ( icon != null )
					item.setImage(icon);
			}
			else {
				item.setText(section.label.text);
				Image icon = ItemImages.getImage(section.label.icon);
				if ( icon != null )
					item.setImage(icon);
			}

			Composite composite = new Composite(tabFolder, SWT.NONE );
			if ( Application.IS_COCOA || Application.IS_GTK ) {
				composite.setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
			}
			item.setControl(composite);

			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			gridLayout.horizontalSpacing = 10;
			composite.setLayout(gridLayout);

			Control data = buildControls(section,composite);
			// Each tab remembers its first control so focusCurrent can focus it whenever that tab
			// is selected.
			item.setData(data);
		}
		else {
			// Edited pages give every non-type section a header; otherwise a header appears
			// only when its label asks for a new line.
			boolean header = editable ? !section.isTypeSection() : !section.isTypeSection() && section.label.newLine;

			// A spacer separates a header from the section above. For example, the second section
			// of an edited page gets spacer plus header, while a viewed section whose label has
			// newLine false gets neither and its fields continue in the same grid.
			if ( header && ! first ) {
				addSpacer( container );
			}

			if ( header ) {
				buildHeader( section.label, container );
			}

			Control data = buildControls(section,container);
			// Later sections never overwrite this, so focus always goes to the first section's
			// first control.
			if ( first )
				container.setData(data);
		}
	}

	/**
	 * Focuses the first control of the selected tab, or of the first section in the flat layout;
	 * nothing happens when that section had no fields and the stored data is null.
	 */
	final void focusCurrent() {
		Control control;
		if ( tabbed ) {
			TabItem item = tabFolder.getItem(tabFolder.getSelectionIndex());
			control = (Control)item.getData();
		}
		else {
			control = (Control)container.getData();
		}

		if ( control != null ) {
			control.setFocus();
		}
	}

	/**
	 * Builds every field of the section in order and returns the first control built, or null for
	 * a section with no fields.
	 */
	private Control buildControls( Section section, Composite composite ) {
		Control focus = null;

		for ( Section.Field field : (List<Section.Field>)section.fields ) {
			Control control = buildField(field,composite);
			if ( focus == null )
				focus = control;
			
			// The shared menu is attached only on edited pages, together with a listener
			// reacting to menu detection.
			if ( editable && menu != null ) {
				control.setMenu(menu);
				control.addMenuDetectListener( new MenuDetectFocusListener(this));
			}
		}

		return focus;
	}

	/**
	 * Collects the property's layout details into a WidgetHolder, picks a builder, adds copy
	 * support on viewed pages, then binds the resulting FieldControls to the field.
	 */
	private Control buildField( Section.Field field, Composite composite ) {
		NamedProperty property = field.property;
		
		WidgetHolder holder = new WidgetHolder();
		holder.composite = composite;
		populateHolder(holder, property);
		
		FieldControls controls = null;
		
		// Custom fields of an edited item always get the cog layout, whatever their kind.
		if ( editable && property instanceof CustomField ) {
			controls = buildCogField( holder );
		}
		else {
			// AUTO uses a link field of UNKNOWN kind; TITLE and PERSON_NAME share the plain
			// builder with TEXT, and PASSWORD and SECRET_NUMBER share the concealable text
			// builder.
			switch( holder.kind ) {
			case AUTO:
				controls = buildLinkField( holder, LinkKind.UNKNOWN );
				break;
			case TEXT:
				controls = buildPlainField( holder );
				break;
			case LONG_TEXT:
				controls = buildMultiLine( holder );
				break;
			case TITLE:
			case PERSON_NAME:
				controls = buildPlainField( holder );
				break;
			case EMAIL:
				controls = buildLinkField( holder, LinkKind.EMAIL );
				break;
			case PHONE:
				controls = buildLinkField( holder, LinkKind.TEL );
				break;
			case MAILING_ADDRESS:
				controls = buildMapField( holder );
				break;
			case URI_UNC:
				controls = buildLinkField( holder, LinkKind.URL );
				break;
			case PASSWORD:
			case SECRET_NUMBER:
				controls = buildTextField( holder );
				break;
			}
		}
		
		// Viewed fields get the right-click copy behaviour.
		if ( ! editable )
			addCopyHandler(controls.getControl(), holder);

		// Binding comes after the widgets and any copy handler exist, so the binding receives the
		// finished controls.
		field.binding.bind( controls );
		return controls.getControl();
	}

	/**
	 * Adds a header row spanning both grid columns: a CLabel with the section text and optional
	 * icon, then a horizontal separator.
	 */
	private void buildHeader( LabelModel heading, Composite composite ) {
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.horizontalSpan = 2;

		CLabel label = new CLabel( composite, SWT.NULL );
		label.setText( heading.text );
		label.setLayoutData( layoutData );

		Image icon = ItemImages.getImage(heading.icon);
		if ( icon != null )
			label.setImage(icon);

		Label separator = new Label( composite, SWT.SEPARATOR | SWT.HORIZONTAL );
		separator.setLayoutData( new GridData( GridData.FILL, SWT.BEGINNING, true, false, 2 ,1 ) );
	}

	/**
	 * An empty label spanning both columns, with a 10-pixel height hint, which gives a gap between
	 * sections.
	 */
	private void addSpacer( Composite composite ) {
		Label control = new Label( composite, SWT.NONE );
		GridData data = new GridData(SWT.FILL,SWT.BEGINNING, true, false, 2 ,1);
		data.heightHint = 10;
		control.setLayoutData( data );
	}

	/**
	 * The editing branch fills a label cell and a text cell; the other groups the text with an
	 * optional View button.
	 */
	private FieldControls buildTextField(WidgetHolder holder) {
		if(editable) {
			addLabel( holder, holder.composite );

			Text text = new Text(holder.composite, SWT.FLAT | SWT.BORDER);

			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			data.horizontalAlignment = GridData.FILL;
			text.setLayoutData(data);

			return new FieldControls(holder.field, holder.concealed, text, null, null);
		}
		else {
			Label label = buildLabel(holder, holder.composite);

			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			data.horizontalAlignment = GridData.FILL;
			data.verticalAlignment = GridData.FILL;
			data.grabExcessVerticalSpace = false;
			// With a caption the group takes the right column; when buildLabel returned null it
			// spans both, so the row stays two cells wide.
			data.horizontalSpan = label != null ? 1 : 2;


			// the text and its View button share one grid cell
			Composite grouper = new Composite(holder.composite,SWT.NONE);
			grouper.setLayoutData(data);
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			grouper.setLayout(layout);

			GridData data2 = new GridData(SWT.FILL,SWT.FILL, true, false );

			StyledText text = buildStyledText(holder, grouper);
			TextStyler.apply(text,filterPattern,false);
			// This replaces the layout data set by buildStyledText, since inside the two-column
			// group the text takes one cell beside the optional button.
			text.setLayoutData(data2);

			// Only concealed fields get the View button, whose selection is handled by
			// ShowTextDialogListener with this page and holder.
			if ( holder.concealed ) {
				Button button = new Button(grouper,SWT.FLAT);
				button.setImage(VIEW_ICON);
				button.setToolTipText("View");
				button.addSelectionListener( new ShowTextDialogListener(this, holder) );
			}

			return new FieldControls(holder.field, holder.concealed, text, null, null);
		}
	}

	/**
	 * Creates a read-only, borderless StyledText with the caption as tooltip; it spans both
	 * columns when the caption is hidden. A null font from fontFor leaves the widget's default
	 * font.
	 */
	private StyledText buildStyledText(WidgetHolder holder, Composite grouper) {
		StyledText text = new StyledText(grouper,SWT.NONE);
		text.setToolTipText(holder.caption);

		Font font = fontFor(holder.fontStyle);
		text.setFont(font);
		
		text.setEditable(false);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = holder.showLabel ? 1 : 2;
		text.setLayoutData(data);
		return text;
	}

	/**
	 * Puts the right-click hint on its own line after any existing tooltip, so "Email" becomes
	 * "Email\nRight-Click to Copy to Clipboard" and a null tooltip becomes just the hint. It also
	 * adds hover highlighting and copies on the MenuDetect event.
	 */
	private void addCopyHandler(Control control, WidgetHolder holder) {
		String tip = control.getToolTipText();
		if(tip==null)
			tip = "";
		else
			tip+="\n";
		
		control.setToolTipText(tip+"Right-Click to Copy to Clipboard");
		control.addMouseTrackListener(new HoverHighlightListener(this, holder));

		control.addListener(SWT.MenuDetect, new CopyToClipboardListener(this, control, holder));
	}

	/**
	 * Editing builds the same label and bordered Text as buildPlainField; viewing passes linkKind
	 * to TextStyler where plain fields pass false.
	 */
	private FieldControls buildLinkField( WidgetHolder holder, LinkKind linkKind ) {
		if ( editable ) {
			addLabel(holder, holder.composite);

			Text text = new Text(holder.composite, SWT.FLAT | SWT.BORDER);

			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			data.horizontalAlignment = GridData.FILL;
			text.setLayoutData(data);

			return new FieldControls( holder.field, holder.concealed, text, null, null);
		}
		else {
			buildLabel(holder, holder.composite);
			StyledText text = buildStyledText(holder, holder.composite);
			TextStyler.apply(text,filterPattern,linkKind);

			return new FieldControls( holder.field, holder.concealed, text, null, null);
		}
	}

	/**
	 * Maps the font style to a shared registry font: italic dialog font for EMPHASIZED, bold
	 * banner font for STRONG, and null for NORMAL or any other style. The JFace registry owns
	 * these fonts, so widgets must not dispose them.
	 */
	private Font fontFor(FontStyle style) {
		switch(style) {
		case EMPHASIZED:
			return JFaceResources.getFontRegistry().getItalic(JFaceResources.DIALOG_FONT);
		case STRONG:
			return JFaceResources.getFontRegistry().getBold(JFaceResources.BANNER_FONT);
		case NORMAL:
		default:
			return null;
		}
	}

	/**
	 * Captions on viewed pages use the dialog font from the same registry.
	 */
	private Font defaultFont() {
		return JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);
	}

	/**
	 * setForeground(null) gives the default colour; being package-visible, this can be overridden
	 * by a subclass in the same package.
	 */
	Color labelForeground() {
		return null;
	}

	/**
	 * The editing layout puts a three-column group (button, short text, colon) in the label cell and
	 * the value text in the second cell.
	 */
	private FieldControls buildCogField( WidgetHolder holder ) {
		if ( editable ) {
			GridData data2 = new GridData();
			// Fixed 70-pixel width for the editable caption text beside the cog button.
			data2.widthHint = 70;

			Composite composite1 = new Composite(holder.composite,SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 3;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.horizontalSpacing = 10;
			composite1.setLayout( layout );

			Button button = new Button(composite1,SWT.FLAT);
			button.setImage(COG_ICON);

			Text label = new Text( composite1, SWT.FLAT | SWT.BORDER );
			label.setLayoutData( data2 );

			Label label2 = new Label(composite1,SWT.NONE);
			label2.setText(":");

			Text text = new Text(holder.composite, SWT.FLAT | SWT.BORDER);
			GridData data3 = new GridData();
			data3.grabExcessHorizontalSpace = true;
			data3.horizontalAlignment = GridData.FILL;
			text.setLayoutData(data3);

			// Unlike the other builders, the caption Text and the cog button go into FieldControls
			// alongside the value text.
			return new FieldControls( holder.field, holder.concealed, text, label, button);
		}
		else {
			Label label = buildLabel(holder, holder.composite);
			StyledText text = buildStyledText(holder, holder.composite);
			TextStyler.apply(text,filterPattern,false);

			// The caption Label passed here is null when the caption is hidden.
			return new FieldControls( holder.field, holder.concealed, text, label, null);
		}
	}

	/**
	 * Editing gives an always-present caption label plus a bordered Text filling the right column;
	 * viewing gives an optional caption plus read-only styled text.
	 */
	private FieldControls buildPlainField( WidgetHolder holder ) {
		if ( editable ) {
			addLabel(holder, holder.composite);

			Text text = new Text(holder.composite, SWT.FLAT | SWT.BORDER);

			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			data.horizontalAlignment = GridData.FILL;
			text.setLayoutData(data);

			return new FieldControls( holder.field, holder.concealed, text, null, null);
		}
		else {
			buildLabel(holder, holder.composite);
			StyledText text = buildStyledText(holder, holder.composite);
			TextStyler.apply(text,filterPattern,false);

			return new FieldControls( holder.field, holder.concealed, text, null, null);
		}
	}

	/**
	 * Returns null without creating anything when the caption is hidden; otherwise a colon is
	 * appended, so "Phone" shows as "Phone:".
	 */
	private Label buildLabel( WidgetHolder holder, Composite composite ) {
		if ( holder.showLabel ) {
			Label label = new Label( composite, SWT.NONE );
			label.setText(holder.caption+":");
			Font font = defaultFont();
			label.setFont( font );
			label.setForeground(labelForeground());
			return label;
		}
		else {
			return null;
		}
	}

	/**
	 * Edited pages always add this label, left blank when the caption is null, so the left column
	 * is filled and each value stays in the right column.
	 */
	private void addLabel( WidgetHolder holder, Composite composite ) {
		Label label = new Label( composite, SWT.NONE );
		if ( holder.caption != null )
			label.setText(holder.caption+":");
	}

	/**
	 * The text spans both columns below a centred caption; edited pages get the taller height,
	 * 120 against 60.
	 */
	private FieldControls buildMultiLine( WidgetHolder holder ) {
		// A hidden caption adds no row, so the text starts directly under the previous field.
		if ( holder.showLabel ) {
			Label label = new Label( holder.composite, SWT.NONE );
			label.setText( holder.caption );
			GridData layoutData = new GridData();
			layoutData.horizontalAlignment = GridData.CENTER;
			layoutData.horizontalSpan = 2;
			label.setLayoutData( layoutData );
		}

		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalSpan = 2;
		data.heightHint = editable ? MULTI_LINE_HEIGHT : SINGLE_LINE_HEIGHT;
		StyledText text = new StyledText(holder.composite, SWT.BORDER | SWT.V_SCROLL );
		text.setLayoutData(data);

		// Both branches style the text the same way; only viewed pages make it read-only and set
		// the caption tooltip.
		if( editable ) {
			TextStyler.apply(text,filterPattern,true);
		}
		else {
			text.setEditable(false);
			text.setToolTipText(holder.caption);
			TextStyler.apply(text,filterPattern,true);
		}
			
		return new FieldControls( holder.field, holder.concealed, text, null, null);
	}

	/**
	 * Edited addresses use a multi-line text 50 pixels high; otherwise the text shares a row
	 * with a map button.
	 */
	private FieldControls buildMapField( WidgetHolder holder ) {
		if ( editable ) {
			addLabel(holder, holder.composite);

			// SWT.MULTI lets the edited address hold line breaks.
			Text text = new Text(holder.composite, SWT.FLAT | SWT.BORDER | SWT.MULTI );
			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			data.horizontalAlignment = GridData.FILL;
			data.heightHint = 50;
			text.setLayoutData(data);

			return new FieldControls( holder.field, holder.concealed, text, null, null);
		}
		else {
			// Viewed addresses get no caption cell, so the text and map button group spans both
			// columns.
			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			data.horizontalAlignment = GridData.FILL;
			data.verticalAlignment = GridData.FILL;
			data.grabExcessVerticalSpace = false;
			data.horizontalSpan = 2;

			Composite grouper = new Composite(holder.composite,SWT.NONE);
			grouper.setLayoutData(data);
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			grouper.setLayout(layout);

			GridData data2 = new GridData(SWT.FILL,SWT.FILL, true, false );

			StyledText text = new StyledText(grouper,SWT.NONE);
			text.setLayoutData(data2);
			text.setToolTipText(holder.caption);
			text.setEditable(false);

			Button button = new Button(grouper,SWT.FLAT);
			button.setImage(MAP_ICON);
			button.setToolTipText("View on map");
			// Selection on the map button is handled by MapSearchListener with this page and the
			// holder.
			button.addSelectionListener( new MapSearchListener(this, holder) );
			TextStyler.apply(text,filterPattern,false);

			return new FieldControls( holder.field, holder.concealed, text, null, null);
		}
	}

	/**
	 * Public entry point that delegates to the final focusCurrent.
	 */
	public void focus() {
		focusCurrent();
	}
}
