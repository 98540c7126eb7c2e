// Stand-in for Google's sign-in (ClientLogin) and Spreadsheets data feeds, both shut down: it serves them on
// 127.0.0.1 from a folder of tab-separated UTF-8 files, one spreadsheet each, named <key>.tsv, headers first.
// As at Google, list rows and the cells feed leave out empty cells.
// Run with the JDK alone: java stubs/GoogleStandIn.java <data folder> <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

public class GoogleStandIn
{
	static final String TOKEN = UUID.randomUUID().toString();
	static File DATA;
	static String BASE;

	public static void main(String[] args) throws Exception
	{
		DATA = new File(args[0]);
		BASE = "http://127.0.0.1:" + args[1] + "/feeds/";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/accounts/ClientLogin", ex -> {
			int filled = 0;
			for (String field : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&"))
			{
				String[] kv = field.split("=", 2);
				// Any non-empty Email and Passwd pass here, while Google's ClientLogin checked
				// them against the account and also answered with SID and LSID lines besides Auth.
				if (kv.length == 2 && kv[0].matches("Email|Passwd") && !URLDecoder.decode(kv[1], "UTF-8").isEmpty())
				{
					filled++;
				}
			}
			send(ex, filled == 2 ? 200 : 403, "text/plain",
					filled == 2 ? "Auth=" + TOKEN + "\n" : "Error=BadAuthentication\n");
		});
		server.createContext("/feeds/", ex -> {
			String path = ex.getRequestURI().getPath().substring(7);
			boolean signedIn = ("GoogleLogin auth=" + TOKEN).equals(ex.getRequestHeaders().getFirst("Authorization"));
			String xml = signedIn ? feed(path) : null;
			send(ex, !signedIn ? 401 : xml == null ? 404 : 200, "application/atom+xml; charset=UTF-8", xml == null ? "" : "<?xml version='1.0' encoding='UTF-8'?>"
					+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gsx='http://schemas.google.com/spreadsheets/2006/extended' xmlns:gs='http://schemas.google.com/spreadsheets/2006'>"
					+ head(BASE + path, path) + xml + "</feed>");
		});
		server.start();
		System.out.println("Google stand-in on " + BASE);
	}

	static String feed(String path) throws IOException
	{
		String[] parts = path.split("/");
		String key = parts.length > 1 ? parts[1] : "";
		File file = new File(DATA, key + ".tsv");
		List<String> lines = file.isFile() ? Files.readAllLines(file.toPath()) : null;
		String sheet = key + "/od6/private/full";
		String xml = "";
		if (path.equals("spreadsheets/private/full"))
		{
			for (File f : DATA.listFiles((d, n) -> n.endsWith(".tsv")))
			{
				String name = f.getName().replaceAll("\\.tsv$", "");
				xml += entry(BASE + "spreadsheets/" + name, name, src("worksheets/" + name + "/private/full"));
			}
		}
		else if (file.isFile() && path.equals("worksheets/" + key + "/private/full"))
		{
			// Each spreadsheet gets exactly one worksheet, od6 titled Sheet1, whereas a Google
			// spreadsheet could hold several worksheets.
			xml = entry(BASE + path + "/od6", "Sheet1", src("list/" + sheet)
					+ "<link rel='http://schemas.google.com/spreadsheets/2006#cellsfeed' type='application/atom+xml' href='" + BASE + "cells/" + sheet + "'/>");
		}
		else if (file.isFile() && path.equals("list/" + sheet))
		{
			String[] tags = lines.get(0).toLowerCase().replaceAll("[^\\p{L}\\p{N}\t]", "").split("\t", -1);
			for (int row = 1; row < lines.size(); row++)
			{
				String[] cells = lines.get(row).split("\t", -1);
				String gsx = "";
				for (int i = 0; i < tags.length; i++)
				{
					gsx += i < cells.length && !cells[i].isEmpty() ? "<gsx:" + tags[i] + ">" + esc(cells[i]) + "</gsx:" + tags[i] + ">" : "";
				}
				xml += entry(BASE + path + "/" + row, cells[0], gsx);
			}
		}
		else if (file.isFile() && path.equals("cells/" + sheet))
		{
			for (int row = 0; row < lines.size(); row++)
			{
				String[] cells = lines.get(row).split("\t");
				for (int col = 0; col < cells.length; col++)
				{
					String rc = "R" + (row + 1) + "C" + (col + 1);
					xml += cells[col].isEmpty() ? "" : entry(BASE + path + "/" + rc, rc, "<gs:cell row='" + (row + 1) + "' col='" + (col + 1) + "'>"
							+ esc(cells[col]) + "</gs:cell>");
				}
			}
		}
		else
		{
			return null;
		}
		return xml;
	}

	static String head(String id, String title)
	{
		return "<id>" + esc(id) + "</id><title>" + esc(title) + "</title>";
	}

	static String entry(String id, String title, String body)
	{
		return "<entry>" + head(id, title) + body + "</entry>";
	}

	static String src(String feed)
	{
		return "<content type='application/atom+xml;type=feed' src='" + BASE + feed + "'/>";
	}

	static String esc(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException
	{
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
