/*
 * Stand-in for a raw (receipt) printer as a javax.print service, for the applets' raw printing
 * (GeneralApplet.process("print", ...), PrintUtil.printData). A till has such a printer through CUPS/Windows;
 * here there is none. RawPrinter.install(dir) registers it with PrintServiceLookup in the running JVM; it takes
 * byte data only (DocFlavor.BYTE_ARRAY.AUTOSENSE) and stores each document as <dir>/raw-print-<n>.bin.
 */
package stub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class RawPrinter implements PrintService {

	/** The documents printed, as bytes. */
	public final List<byte[]> printed = Collections.synchronizedList(new ArrayList<byte[]>());
	private final File dir;

	private RawPrinter(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	/** Registers a raw printer storing its documents in dir with PrintServiceLookup. */
	public static RawPrinter install(File dir) {
		RawPrinter p = new RawPrinter(dir);
		PrintServiceLookup.registerService(p);
		return p;
	}

	public String getName() {
		return "stub-raw-printer";
	}

	public DocPrintJob createPrintJob() {
		return new DocPrintJob() {
			public PrintService getPrintService() {
				return RawPrinter.this;
			}

			public PrintJobAttributeSet getAttributes() {
				return new HashPrintJobAttributeSet();
			}

			// Listeners are dropped and no job event is ever sent, so a caller that waits for a
			// real job's completion event waits for ever.
			public void addPrintJobListener(PrintJobListener l) {
			}

			public void removePrintJobListener(PrintJobListener l) {
			}

			public void addPrintJobAttributeListener(PrintJobAttributeListener l, PrintJobAttributeSet a) {
			}

			public void removePrintJobAttributeListener(PrintJobAttributeListener l) {
			}

			public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
				try {
					// Any byte[] data is printed whatever its flavor, while a real service refuses
					// a flavor it does not list as supported.
					if (!(doc.getPrintData() instanceof byte[])) {
						throw new PrintException("raw printer takes byte data only, not " + doc.getDocFlavor());
					}
					byte[] data = (byte[]) doc.getPrintData();
					synchronized (printed) {
						printed.add(data);
						Files.write(new File(dir, "raw-print-" + printed.size() + ".bin").toPath(), data);
					}
				} catch (IOException e) {
					throw new PrintException(e);
				}
			}
		};
	}

	public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) {
	}

	public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) {
	}

	public PrintServiceAttributeSet getAttributes() {
		return new HashPrintServiceAttributeSet();
	}

	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
		return null;
	}

	public DocFlavor[] getSupportedDocFlavors() {
		return new DocFlavor[] { DocFlavor.BYTE_ARRAY.AUTOSENSE };
	}

	public boolean isDocFlavorSupported(DocFlavor flavor) {
		return DocFlavor.BYTE_ARRAY.AUTOSENSE.equals(flavor);
	}

	public Class<?>[] getSupportedAttributeCategories() {
		return new Class<?>[0];
	}

	public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
		return false;
	}

	public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
		return null;
	}

	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
		return null;
	}

	public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
		return false;
	}

	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
		return attributes == null || attributes.isEmpty() ? null : new HashAttributeSet(attributes);
	}

	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}
}
