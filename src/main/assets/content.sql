-- Content database read by com.alravik.app.TestAdapter (file bible.db).
-- Run one statement at a time when the database is first created. Every statement ends a line
-- with ';', and lines starting with '--' are skipped.

-- Books. bid follows the usual order of the 66 books (1-39 Old Testament, 40-66 New
-- Testament). type: 1 Old Testament, 2 New Testament. number: the chapters held in chapter_verse.
CREATE TABLE book (bid INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE, abbreviation TEXT NOT NULL, number INTEGER NOT NULL, type INTEGER NOT NULL);

-- Verses. chapter and verse count from 1 without gaps.
CREATE TABLE chapter_verse (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL REFERENCES book(bid), chapter INTEGER NOT NULL, verse INTEGER NOT NULL, text TEXT NOT NULL, UNIQUE (book_id, chapter, verse));

-- The user's comments and colour marks, one row per verse. vc_chapter holds the chapter number
-- the verse page was given (the chapter plus one, see TestAdapter). Either vc_comment or vc_color
-- is not empty.
CREATE TABLE verse_comment (vc_id INTEGER PRIMARY KEY AUTOINCREMENT, vc_book_id INTEGER NOT NULL, vc_chapter INTEGER NOT NULL, vc_verse INTEGER NOT NULL, vc_comment TEXT NOT NULL DEFAULT '', vc_color TEXT NOT NULL DEFAULT '', UNIQUE (vc_book_id, vc_chapter, vc_verse));

-- Agpya: the prayer hours in their order, and the sections of each hour in their order.
CREATE TABLE pray (pray_id INTEGER PRIMARY KEY, pray_name_ar TEXT NOT NULL UNIQUE);
CREATE TABLE pray_content (pra_id INTEGER PRIMARY KEY, pray_id INTEGER NOT NULL REFERENCES pray(pray_id), pra_title TEXT NOT NULL, pra_text TEXT NOT NULL);

INSERT INTO book (bid, name, abbreviation, number, type) VALUES (1, 'التكوين', 'تك', 3, 1);
INSERT INTO book (bid, name, abbreviation, number, type) VALUES (19, 'المزامير', 'مز', 3, 1);
INSERT INTO book (bid, name, abbreviation, number, type) VALUES (40, 'إنجيل متى', 'مت', 2, 2);
INSERT INTO book (bid, name, abbreviation, number, type) VALUES (43, 'إنجيل يوحنا', 'يو', 3, 2);

INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (1, 1, 1, 'في البدء خلق الله السماوات والأرض.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (1, 1, 2, 'وكانت الأرض خربة وخالية، وعلى وجه الغمر ظلمة، وروح الله يرف على وجه المياه.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (1, 1, 3, 'وقال الله: «ليكن نور»، فكان نور.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (1, 1, 4, 'ورأى الله النور أنه حسن. وفصل الله بين النور والظلمة.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (1, 1, 5, 'ودعا الله النور نهارا، والظلمة دعاها ليلا. وكان مساء وكان صباح يوما واحدا.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (1, 2, 1, 'فأكملت السماوات والأرض وكل جندها.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (1, 2, 2, 'وفرغ الله في اليوم السابع من عمله الذي عمل. فاستراح في اليوم السابع من جميع عمله الذي عمل.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (1, 2, 3, 'وبارك الله اليوم السابع وقدسه، لأنه فيه استراح من جميع عمله الذي عمل الله خالقا.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (1, 3, 1, 'وكانت الحية أحيل جميع حيوانات البرية التي عملها الرب الإله، فقالت للمرأة: «أحقا قال الله لا تأكلا من كل شجر الجنة؟»');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (1, 3, 2, 'فقالت المرأة للحية: «من ثمر شجر الجنة نأكل،');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (1, 3, 3, 'وأما ثمر الشجرة التي في وسط الجنة فقال الله: لا تأكلا منه ولا تمساه لئلا تموتا».');

INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (19, 1, 1, 'طوبى للرجل الذي لم يسلك في مشورة الأشرار، وفي طريق الخطاة لم يقف، وفي مجلس المستهزئين لم يجلس.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (19, 1, 2, 'لكن في ناموس الرب مسرته، وفي ناموسه يلهج نهارا وليلا.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (19, 1, 3, 'فيكون كشجرة مغروسة عند مجاري المياه، التي تعطي ثمرها في أوانه، وورقها لا يذبل. وكل ما يصنعه ينجح.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (19, 1, 4, 'ليس كذلك الأشرار، لكنهم كالعصافة التي تذريها الريح.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (19, 2, 1, 'لماذا ارتجت الأمم، وتفكر الشعوب في الباطل؟');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (19, 2, 2, 'قام ملوك الأرض، وتآمر الرؤساء معا على الرب وعلى مسيحه، قائلين:');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (19, 2, 3, '«لنقطع قيودهما، ولنطرح عنا ربطهما».');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (19, 3, 1, 'يا رب، ما أكثر مضايقي! كثيرون قائمون علي.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (19, 3, 2, 'كثيرون يقولون لنفسي: «ليس له خلاص بإلهه». سلاه.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (19, 3, 3, 'أما أنت يا رب فترس لي. مجدي ورافع رأسي.');

INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (40, 1, 1, 'كتاب ميلاد يسوع المسيح ابن داود ابن إبراهيم:');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (40, 1, 2, 'إبراهيم ولد إسحاق. وإسحاق ولد يعقوب. ويعقوب ولد يهوذا وإخوته.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (40, 1, 3, 'ويهوذا ولد فارص وزارح من ثامار. وفارص ولد حصرون. وحصرون ولد أرام.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (40, 2, 1, 'ولما ولد يسوع في بيت لحم اليهودية، في أيام هيرودس الملك، إذا مجوس من المشرق قد جاءوا إلى أورشليم');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (40, 2, 2, 'قائلين: «أين هو المولود ملك اليهود؟ فإننا رأينا نجمه في المشرق وأتينا لنسجد له».');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (40, 2, 3, 'فلما سمع هيرودس الملك اضطرب وجميع أورشليم معه.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (40, 2, 4, 'فجمع كل رؤساء الكهنة وكتبة الشعب، وسألهم: «أين يولد المسيح؟»');

INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (43, 1, 1, 'في البدء كان الكلمة، والكلمة كان عند الله، وكان الكلمة الله.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (43, 1, 2, 'هذا كان في البدء عند الله.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (43, 1, 3, 'كل شيء به كان، وبغيره لم يكن شيء مما كان.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (43, 1, 4, 'فيه كانت الحياة، والحياة كانت نور الناس،');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (43, 1, 5, 'والنور يضيء في الظلمة، والظلمة لم تدركه.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (43, 2, 1, 'وفي اليوم الثالث كان عرس في قانا الجليل، وكانت أم يسوع هناك.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (43, 2, 2, 'ودعي أيضا يسوع وتلاميذه إلى العرس.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (43, 2, 3, 'ولما فرغت الخمر، قالت أم يسوع له: «ليس لهم خمر».');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (43, 3, 1, 'كان إنسان من الفريسيين اسمه نيقوديموس، رئيس لليهود.');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (43, 3, 2, 'هذا جاء إلى يسوع ليلا وقال له: «يا معلم، نعلم أنك قد أتيت من الله معلما».');
INSERT INTO chapter_verse (book_id, chapter, verse, text) VALUES (43, 3, 3, 'أجاب يسوع وقال له: «الحق الحق أقول لك: إن كان أحد لا يولد من فوق لا يقدر أن يرى ملكوت الله».');

INSERT INTO pray (pray_id, pray_name_ar) VALUES (1, 'صلاة باكر');
INSERT INTO pray (pray_id, pray_name_ar) VALUES (2, 'صلاة الساعة الثالثة');
INSERT INTO pray (pray_id, pray_name_ar) VALUES (3, 'صلاة الساعة السادسة');
INSERT INTO pray (pray_id, pray_name_ar) VALUES (4, 'صلاة الساعة التاسعة');
INSERT INTO pray (pray_id, pray_name_ar) VALUES (5, 'صلاة الغروب');
INSERT INTO pray (pray_id, pray_name_ar) VALUES (6, 'صلاة النوم');
INSERT INTO pray (pray_id, pray_name_ar) VALUES (7, 'صلاة نصف الليل');

INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (101, 1, 'الصلاة الربانية', 'أبانا الذي في السماوات، ليتقدس اسمك، ليأت ملكوتك، لتكن مشيئتك كما في السماء كذلك على الأرض.
خبزنا كفافنا أعطنا اليوم، واغفر لنا ذنوبنا كما نغفر نحن أيضا للمذنبين إلينا.
ولا تدخلنا في تجربة، لكن نجنا من الشرير، بالمسيح يسوع ربنا. آمين.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (102, 1, 'صلاة الشكر', 'فلنشكر صانع الخيرات الرحوم، الله أبا ربنا وإلهنا ومخلصنا يسوع المسيح، لأنه سترنا وأعاننا وحفظنا وقبلنا إليه وأشفق علينا وعضدنا وأتى بنا إلى هذه الساعة.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (103, 1, 'المزمور الخمسون', 'ارحمني يا الله كعظيم رحمتك، ومثل كثرة رأفتك تمحو إثمي.
اغسلني كثيرا من إثمي، ومن خطيتي طهرني.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (104, 1, 'إنجيل باكر من يوحنا', 'في البدء كان الكلمة، والكلمة كان عند الله، وكان الكلمة الله.
فيه كانت الحياة، والحياة كانت نور الناس. والمجد لله دائما.');

INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (201, 2, 'الصلاة الربانية', 'أبانا الذي في السماوات، ليتقدس اسمك، ليأت ملكوتك، لتكن مشيئتك كما في السماء كذلك على الأرض. آمين.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (202, 2, 'صلاة الشكر', 'فلنشكر صانع الخيرات الرحوم، لأنه سترنا وأعاننا وحفظنا وأتى بنا إلى هذه الساعة.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (203, 2, 'إنجيل الساعة الثالثة من يوحنا', 'إن كنتم تحبونني فاحفظوا وصاياي، وأنا أطلب من الآب فيعطيكم معزيا آخر ليمكث معكم إلى الأبد.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (204, 2, 'القطع', 'روحك القدوس يا رب الذي أرسلته على تلاميذك القديسين ورسلك المكرمين في الساعة الثالثة، هذا لا تنزعه منا أيها الصالح، لكن جدده في أحشائنا.');

INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (301, 3, 'الصلاة الربانية', 'أبانا الذي في السماوات، ليتقدس اسمك، ليأت ملكوتك، لتكن مشيئتك كما في السماء كذلك على الأرض. آمين.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (302, 3, 'المزمور الخمسون', 'ارحمني يا الله كعظيم رحمتك، ومثل كثرة رأفتك تمحو إثمي.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (303, 3, 'إنجيل الساعة السادسة من متى', 'طوبى للمساكين بالروح، لأن لهم ملكوت السماوات.
طوبى للحزانى، لأنهم يتعزون.
طوبى للودعاء، لأنهم يرثون الأرض.');

INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (401, 4, 'الصلاة الربانية', 'أبانا الذي في السماوات، ليتقدس اسمك، ليأت ملكوتك، لتكن مشيئتك كما في السماء كذلك على الأرض. آمين.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (402, 4, 'صلاة الشكر', 'فلنشكر صانع الخيرات الرحوم، لأنه سترنا وأعاننا وحفظنا وأتى بنا إلى هذه الساعة.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (403, 4, 'إنجيل الساعة التاسعة من لوقا', 'فأخذ الأرغفة الخمسة والسمكتين، ورفع نظره نحو السماء وباركهن، ثم كسر وأعطى التلاميذ ليقدموا للجمع.
فأكلوا وشبعوا جميعا.');

INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (501, 5, 'الصلاة الربانية', 'أبانا الذي في السماوات، ليتقدس اسمك، ليأت ملكوتك، لتكن مشيئتك كما في السماء كذلك على الأرض. آمين.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (502, 5, 'المزمور الخمسون', 'ارحمني يا الله كعظيم رحمتك، ومثل كثرة رأفتك تمحو إثمي.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (503, 5, 'إنجيل الغروب من لوقا', 'وعند غروب الشمس، جميع الذين كان عندهم سقماء بأمراض مختلفة قدموهم إليه، فوضع يديه على كل واحد منهم وشفاهم.');

INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (601, 6, 'الصلاة الربانية', 'أبانا الذي في السماوات، ليتقدس اسمك، ليأت ملكوتك، لتكن مشيئتك كما في السماء كذلك على الأرض. آمين.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (602, 6, 'صلاة الشكر', 'فلنشكر صانع الخيرات الرحوم، لأنه سترنا وأعاننا وحفظنا وأتى بنا إلى هذه الساعة.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (603, 6, 'إنجيل النوم من لوقا', 'الآن تطلق عبدك يا سيد حسب قولك بسلام،
لأن عيني قد أبصرتا خلاصك.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (604, 6, 'التحليل', 'نشكرك يا ملكنا المتحنن لأنك منحتنا أن نعبر هذا اليوم بسلام، وأتيت بنا إلى الليل شاكرين.');

INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (701, 7, 'الصلاة الربانية', 'أبانا الذي في السماوات، ليتقدس اسمك، ليأت ملكوتك، لتكن مشيئتك كما في السماء كذلك على الأرض. آمين.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (702, 7, 'المزمور الخمسون', 'ارحمني يا الله كعظيم رحمتك، ومثل كثرة رأفتك تمحو إثمي.');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (703, 7, 'إنجيل الخدمة الأولى من متى', 'ففي نصف الليل صار صراخ: هوذا العريس مقبل، فاخرجوا للقائه!');
INSERT INTO pray_content (pra_id, pray_id, pra_title, pra_text) VALUES (704, 7, 'القطع', 'هوذا الختن يأتي في نصف الليل، طوبى للعبد الذي يجده مستيقظا.');
