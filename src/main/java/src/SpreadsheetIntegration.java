/*
 * Reads a library catalogue from a Google spreadsheet and writes its titles, authors and topics as
 * an HTML table to file.txt. main asks for credentials on the console, logs in, and finds the
 * spreadsheet whose key matches the biblio.key property. It then builds one BiblioItem per row of
 * that spreadsheet's first worksheet and passes the list to arrayToTableFile. arrayToTableFile
 * sorts the items by title and escapes each value through escapeHtml before writing.
 */
package src;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.CellEntry;
import com.google.gdata.data.spreadsheet.CellFeed;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.SpreadsheetFeed;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

import java.io.Console;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpreadsheetIntegration {

	public static void main(String[] args) throws AuthenticationException,
			MalformedURLException, IOException, ServiceException {

		System.out.println("Version 1.0.2");
		
		// Both stay null when System.console() returns null, which happens when no interactive
		// console is attached.
		String USERNAME = null;
		String PASSWORD = null;

		Console cnsl = null;
		try 
		{
			cnsl = System.console();

			if (cnsl != null) 
			{
				USERNAME = cnsl.readLine("Name: ").toString();
				char[] pwd = cnsl.readPassword("Password: ");
				PASSWORD = String.valueOf(pwd);
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}

		// The login URL can be overridden with the google.login system property; only its protocol
		// and authority are passed to the service.
		URL LOGIN_URL = new URL(System.getProperty("google.login", "https://www.google.com"));
		SpreadsheetService service = new SpreadsheetService( "MySpreadsheetIntegration-v1", LOGIN_URL.getProtocol(), LOGIN_URL.getAuthority());
		service.setUserCredentials(USERNAME, PASSWORD);
		
		// Key of the spreadsheet holding the library catalogue
		String BIBLIO_KEY = System.getProperty("biblio.key", "YOUR_SPREADSHEET_KEY");

		// The feed host can be overridden with the google.feeds property; the fixed private-feed
		// path is appended to it.
		URL SPREADSHEET_FEED_URL = new URL(System.getProperty("google.feeds", "https://spreadsheets.google.com") + "/feeds/spreadsheets/private/full");
		SpreadsheetFeed feed = service.getFeed(SPREADSHEET_FEED_URL, SpreadsheetFeed.class);
        List<SpreadsheetEntry> spreadsheets = feed.getEntries();
        
        SpreadsheetEntry biblio = null;
        
        // Linear search by key: the first match wins, and biblio stays null when nothing matches.
        for(SpreadsheetEntry spreadsheet : spreadsheets)
        {
        	String key = spreadsheet.getKey();
        	if(key.equals(BIBLIO_KEY))
        	{
        		biblio = spreadsheet;
        		break;
        	}
        }
        
        if(biblio != null)
        {
        	List<WorksheetEntry> worksheets = biblio.getWorksheets();
        	// Only the first worksheet is read; get(0) throws if the spreadsheet has none.
        	WorksheetEntry worksheet = worksheets.get(0);
        	
        	URL listFeedUrl = worksheet.getListFeedUrl();
        	ListFeed listFeed = service.getFeed(listFeedUrl, ListFeed.class);
        	
        	// List rows leave out empty cells: the header row gives each column's tag, in order
        	ArrayList<String> TAGS = new ArrayList<String>();
        	// Every cell is fetched, but only row 1 is kept. Each header is lowercased and
        	// stripped of anything that is not a letter or digit, so "Check out Date" becomes
        	// "checkoutdate". Tag order follows the cells' order in the feed, and that order
        	// decides which BiblioItem field each column fills.
        	for (CellEntry cell : service.getFeed(worksheet.getCellFeedUrl(), CellFeed.class).getEntries())
        	{
        		if (cell.getCell().getRow() == 1)
        		{
        			TAGS.add(cell.getCell().getValue().toLowerCase().replaceAll("[^\\p{L}\\p{N}]", ""));
        		}
        	}
        	
        	ArrayList<BiblioItem> biblioItems = new ArrayList<BiblioItem>();
        	
        	for (ListEntry row : listFeed.getEntries()) 
        	{     
        		// One value per tag, in tag order, with missing cells as empty strings; fewer than
        		// nine tags makes the BiblioItem constructor throw.
        		ArrayList<String> parameters = new ArrayList<String>();
        		for (String tag : TAGS)
        		{
        			String value = row.getCustomElements().getValue(tag);
        			parameters.add(value == null ? "" : value);
        		}
        		
        		BiblioItem item = new BiblioItem(parameters);
        		biblioItems.add(item);
        	}
        	
        	arrayToTableFile(biblioItems);
        }
        else
        {
        	System.out.println("Not found");
        }
        
	}
	
	public static void arrayToTableFile(ArrayList<BiblioItem> items)
	{
		// Sorts the caller's list in place by title.
		Collections.sort(items);
		
		String tableHeader = "<table class='order-table table' id='tblMain'>"
				+ "<thead>"
					+ "<tr>"
						+ "<td>Título</td>"
						+ "<td>Autor</td>"
						+ "<td>Género</td>"
					+ "</tr>"
				+ "</thead>"
				+ "<tbody>";
		String tableEnd = "</tbody></table>";
		
		String content = "";
		
		for(BiblioItem bi : items)
		{
			// Each item adds one table row with its escaped title, author and topic, so markup
			// typed into the sheet shows as text.
			content +=  "<tr>"
					+	"<td>" + escapeHtml(bi.title) + "</td>"
					+	"<td>" + escapeHtml(bi.author) + "</td>"
					+	"<td>" + escapeHtml(bi.topic) + "</td>"
					+	"</tr>";
		}
		
		try
		{
			// Overwrites file.txt in the working directory with the whole table on a single line;
			// if the file cannot be opened, a stack trace is printed and nothing is written.
			PrintWriter out = new PrintWriter("file.txt", "UTF-8");
			out.println(tableHeader + content + tableEnd);
			out.close();
		}
		catch(FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
		}
		catch(UnsupportedEncodingException uee)
		{
			uee.printStackTrace();
		}
	}
	
	private static String escapeHtml(String value)
	{
		// A null field becomes the text "null" here rather than throwing.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Replaces the five HTML-special characters with entities, so Tom & Jerry <2> becomes
			// Tom &amp; Jerry &lt;2&gt;; every other character passes through unchanged.
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	

}
