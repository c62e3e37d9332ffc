ALTER TABLE qSurahContent ADD COLUMN surahContentShahWaliullahDehlavi TEXT DEFAULT 'ترجمه نمونه شاه ولی الله';
ALTER TABLE qSurahContent ADD COLUMN footnotesShahWaliullahDehlavi TEXT DEFAULT 'پاورقی نمونه سوم';
DROP VIEW IF EXISTS qSurahTranslation;
CREATE VIEW qSurahTranslation AS SELECT _id, surahContentEnglish AS English, surahContentNew, surahContentShahWaliullahDehlavi FROM qSurahContent;
