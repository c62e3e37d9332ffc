#!/usr/bin/env python3
"""Builds src/main/res/raw/db.zip, the bundled database (version 6), from the npm package
quran-json (CC-BY-4.0): python3 tools/make_db.py path/to/quran-json/dist/quran_transliteration.json
The Persian translation and footnote columns hold short sample text only."""
import json, os, sqlite3, sys, tempfile, zipfile

SCHEMA = """
CREATE TABLE qSurah (_id INTEGER PRIMARY KEY, surahID INTEGER, surahNameArabic TEXT,
  surahNameChar TEXT, surahNamePhonetic TEXT);
CREATE TABLE qSurahContent (_id INTEGER PRIMARY KEY, surahID INTEGER, ayahID INTEGER,
  surahContentArabic TEXT, surahContentPhonetic TEXT, surahContentEnglish TEXT,
  surahContentEnglishPlain TEXT, footnotes TEXT, surahContentNew TEXT, footnotesNew TEXT,
  surahContentShahWaliullahDehlavi TEXT, footnotesShahWaliullahDehlavi TEXT,
  bookmark INTEGER DEFAULT 0, timestamp TEXT DEFAULT '');
CREATE INDEX qSurahContentSurah ON qSurahContent (surahID, ayahID);
CREATE VIEW qSurahTranslation AS SELECT _id, surahContentEnglish AS English, surahContentNew,
  surahContentShahWaliullahDehlavi FROM qSurahContent;
PRAGMA user_version = 6;
"""


def main(source, target):
    surahs = json.load(open(source, encoding="utf-8"))
    work = tempfile.mkdtemp()
    path = os.path.join(work, "iandroidquran_database")
    db = sqlite3.connect(path)
    db.executescript(SCHEMA)
    row = 0
    for s in surahs:
        db.execute("INSERT INTO qSurah VALUES (?, ?, ?, ?, ?)",
                   (s["id"], s["id"], s["name"], s["name"], s["transliteration"]))
        for v in s["verses"]:
            row += 1
            trans = "متن نمونه ترجمه سوره %s آیه %d" % (s["name"], v["id"])
            db.execute("INSERT INTO qSurahContent VALUES (?,?,?,?,?,?,?,?,?,?,?,?,0,'')",
                       (row, s["id"], v["id"], v["text"], v["transliteration"], trans, trans,
                        "پاورقی نمونه", "ترجمه نمونه کشککی و سلجوقی آیه %d" % v["id"],
                        "پاورقی نمونه دوم", "ترجمه نمونه شاه ولی الله آیه %d" % v["id"],
                        "پاورقی نمونه سوم"))
    db.commit()
    db.execute("VACUUM")
    db.close()
    with zipfile.ZipFile(target, "w", zipfile.ZIP_DEFLATED) as z:
        z.write(path, "iandroidquran_database")


if __name__ == "__main__":
    here = os.path.dirname(os.path.abspath(__file__))
    main(sys.argv[1], os.path.join(here, "..", "src", "main", "res", "raw", "db.zip"))
