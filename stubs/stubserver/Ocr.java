/*
 * Stand-in for the back-end's recognition, Office conversion and translation services, used by
 * StubServer. Recognition hands the uploaded image to Debian's tesseract (chi_sim and eng), run as
 * a process. Word and Excel conversion recognise the image the same way and write a real .docx or
 * .xlsx with Apache POI under the work folder, which the server serves.
 * TRANSLATION IS A PLAIN STAND-IN: no served package translates, so /api/translate/text and
 * /api/translate/image (after recognising the image) return the source text marked with the
 * target language, for example "[en] 原文", not a translation.
 */
package stubserver;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.StubServer.map;

final class Ocr {
    static final String DEFAULT_LANG = "chi_sim+eng";
    /** The app's languageType codes (ocr/entity/LanguageType.kt) to tesseract's language names; zh and auto read DEFAULT_LANG. */
    private static final Map<String, String> LANGS = Map.of("jap", "jpn", "kor", "kor", "fre", "fra",
            "ger", "deu", "rus", "rus", "ita", "ita", "spa", "spa", "por", "por");
    private static final Pattern HAN_GAP = Pattern.compile("(?<=\\p{IsHan}) (?=\\p{IsHan})");
    private static final Pattern HAN = Pattern.compile("\\p{IsHan}");
    private static Set<String> installed;
    private final StubServer server;

    Ocr(StubServer server) { this.server = server; }

    /** The tesseract language for a languageType; Chinese with English when that one is not installed. */
    static synchronized String tesseractLang(String languageType) {
        if (installed == null) {
            installed = new HashSet<>();
            try {
                Process p = new ProcessBuilder("tesseract", "--list-langs").redirectErrorStream(true).start();
                installed.addAll(List.of(new String(p.getInputStream().readAllBytes(), UTF_8).split("\\s+")));
            } catch (IOException e) {
                StubServer.log("tesseract not found: " + e.getMessage());
            }
        }
        String lang = LANGS.get(languageType);
        return lang != null && installed.contains(lang) ? lang : DEFAULT_LANG;
    }

    /** Recognises the uploaded "file" and returns its non-empty lines. */
    List<String> recognise(StubServer.Req r, String lang, boolean table) throws IOException, InterruptedException {
        StubServer.Part f = r.file("file");
        Path img = server.work.resolve(server.store("ocr", f.filename(), f.bytes()));
        List<String> cmd = new ArrayList<>(List.of("tesseract", img.toString(), "stdout", "-l", lang));
        if (table) cmd.addAll(List.of("--psm", "6", "-c", "preserve_interword_spaces=1")); // one block; wide gaps part cells
        Process p;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD);
            pb.environment().put("OMP_THREAD_LIMIT", "1"); // tesseract's threads slow it 100-fold on a busy machine
            p = pb.start();
        } catch (IOException e) {
            throw new StubServer.Fail("识别服务不可用（未安装 tesseract）");
        }
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        int exit = p.waitFor();
        Files.deleteIfExists(img);
        if (exit != 0) throw new StubServer.Fail("识别失败，请换一张清晰的图片");
        List<String> lines = new ArrayList<>();
        for (String line : out.split("\n")) {
            line = HAN_GAP.matcher(line).replaceAll("").strip(); // tesseract spaces out Chinese characters
            if (!line.isEmpty()) lines.add(line);
        }
        return lines;
    }

    /** Recognises the image and writes it as a Word document (one paragraph a line) or a sheet (one row a line). */
    Object office(StubServer.Req r, boolean word) throws Exception {
        List<String> lines = recognise(r, DEFAULT_LANG, !word);
        int id = server.nextFile();
        Path rel = Paths.get("office", id + (word ? ".docx" : ".xlsx"));
        Path file = server.work.resolve(rel);
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            if (word) {
                try (XWPFDocument doc = new XWPFDocument()) {
                    for (String line : lines) doc.createParagraph().createRun().setText(line);
                    doc.write(out);
                }
            } else {
                try (XSSFWorkbook book = new XSSFWorkbook()) {
                    Sheet sheet = book.createSheet("Sheet1");
                    for (int i = 0; i < lines.size(); i++) {
                        Row row = sheet.createRow(i);
                        String[] cells = lines.get(i).split("\\s{2,}|\\t");
                        for (int j = 0; j < cells.length; j++) {
                            if (cells[j].matches("-?\\d{1,15}(\\.\\d+)?")) row.createCell(j).setCellValue(Double.parseDouble(cells[j]));
                            else row.createCell(j).setCellValue(cells[j]);
                        }
                    }
                    book.write(out);
                }
            }
        }
        String url = server.url(rel);
        return map("ocr", map("id", id, "word", word ? url : "", "excel", word ? "" : url));
    }

    Object translateText(StubServer.Req r) {
        String text = r.p("sourceText");
        if (text.isBlank()) throw new StubServer.Fail("请输入要翻译的内容");
        return translated(text, r.p("source"), r.p("target"));
    }

    Object translateImage(StubServer.Req r) throws Exception {
        List<String> lines = recognise(r, DEFAULT_LANG, false);
        if (lines.isEmpty()) throw new StubServer.Fail("未识别到文字");
        return translated(String.join("\n", lines), r.p("source"), r.p("target"));
    }

    /** The stand-in "translation": the text marked with the target language. */
    private static Object translated(String text, String source, String target) {
        if (source.isEmpty() || source.equals("auto")) source = HAN.matcher(text).find() ? "zh" : "en";
        if (target.isEmpty()) target = source.equals("zh") ? "en" : "zh";
        List<Map<String, Object>> sourceText = new ArrayList<>();
        for (String line : text.split("\n")) sourceText.add(map("text", line));
        return map("ocr", map("sourceText", sourceText, "targetText", "[" + target + "] " + text,
                "targetLanguage", target, "sourceLanguage", source));
    }
}
