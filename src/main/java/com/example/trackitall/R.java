package com.example.trackitall;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int months_array = 2130903040;

    public static int status_options = 2130903041;

    public static int taetigkeit_auswahl = 2130903042;

    public static int vehicle_options = 2130903043;
  }

  public static final class color {
    private color() {}

    public static int abreise_highlight = 2131099673;

    public static int activeColor = 2131099676;

    public static int anreise_highlight = 2131099679;

    public static int black = 2131099684;

    public static int button = 2131099691;

    public static int button_text = 2131099694;

    public static int colorControlActivated = 2131099701;

    public static int colorOnPrimary = 2131099702;

    public static int colorPrimary = 2131099703;

    public static int colorPrimaryVariant = 2131099704;

    public static int complementaryColor = 2131099716;

    public static int gradient_center = 2131099763;

    public static int gradient_end = 2131099764;

    public static int gradient_start = 2131099765;

    public static int green = 2131099766;

    public static int hint_black_light = 2131099769;

    public static int hint_high_contrast = 2131099770;

    public static int ic_launcher_background = 2131099771;

    public static int ic_pause_background = 2131099772;

    public static int ic_worldmap_f = 2131099773;

    public static int inactiveColor = 2131099774;

    public static int nav_item_icon = 2131100429;

    public static int nav_item_text = 2131100430;

    public static int pauseIconColorActive = 2131100433;

    public static int primaryTextOnLight = 2131100434;

    public static int purple_200 = 2131100443;

    public static int purple_500 = 2131100444;

    public static int purple_700 = 2131100445;

    public static int red = 2131100446;

    public static int semiTransparentBackground = 2131100453;

    public static int teal_200 = 2131100460;

    public static int teal_700 = 2131100461;

    public static int textHint = 2131100462;

    public static int textPrimary = 2131100463;

    public static int textSecondary = 2131100464;

    public static int uebernachtung_highlight = 2131100467;

    public static int white = 2131100468;

    public static int workday_highlight = 2131100469;
  }

  public static final class dimen {
    private dimen() {}

    public static int activity_horizontal_margin = 2131165265;

    public static int activity_vertical_margin = 2131165266;

    public static int fab_margin = 2131165330;

    public static int nav_header_height = 2131165967;

    public static int nav_header_vertical_spacing = 2131165968;
  }

  public static final class drawable {
    private drawable() {}

    public static int arrival_day_bg = 2131230839;

    public static int baseline_card_travel_24 = 2131230842;

    public static int baseline_edit_note_24 = 2131230843;

    public static int baseline_pause_circle_outline_24 = 2131230844;

    public static int bg_loading_dialog = 2131230845;

    public static int bg_time_elevated = 2131230846;

    public static int bot_message_bg = 2131230847;

    public static int card_background_gradient = 2131230856;

    public static int chat_background = 2131230857;

    public static int chat_bubble_left = 2131230858;

    public static int chat_bubble_right = 2131230859;

    public static int departure_day_bg = 2131230881;

    public static int gradient_selected = 2131230889;

    public static int half_workday_half_travel = 2131230890;

    public static int ic_delete = 2131230900;

    public static int ic_launcher_background = 2131230902;

    public static int ic_launcher_foreground = 2131230903;

    public static int ic_location = 2131230904;

    public static int ic_menu_camera = 2131230908;

    public static int ic_menu_gallery = 2131230909;

    public static int ic_menu_reisekosten = 2131230910;

    public static int ic_menu_slideshow = 2131230911;

    public static int ic_notification = 2131230916;

    public static int ic_send = 2131230918;

    public static int nav_item_background = 2131230979;

    public static int ic_pause = 2131231076;

    public static int ic_play = 2131231077;

    public static int pause = 2131230994;

    public static int qrletter = 2131230995;

    public static int reisezeiten_abrechnung = 2131230996;

    public static int rounded_background = 2131230997;

    public static int rounded_button = 2131230998;

    public static int rounded_input_background = 2131230999;

    public static int rounded_item_background = 2131231000;

    public static int rounded_toolbar_background = 2131231001;

    public static int side_nav_bar = 2131231002;

    public static int spinner_dropdown_item_bg = 2131231003;

    public static int table_background = 2131231004;

    public static int table_cell_border = 2131231005;

    public static int table_cell_border2 = 2131231006;

    public static int user_message_bg = 2131231010;

    public static int workday_circle_bg = 2131231011;
  }

  public static final class id {
    private id() {}

    public static int Button = 2131296259;

    public static int Pausenzeitenanzeigen = 2131296264;

    public static int Reiseam = 2131296265;

    public static int Reisebeendetum = 2131296266;

    public static int Reisebegonnenum = 2131296267;

    public static int Urlaubstagetext = 2131296275;

    public static int WochenstText = 2131296276;

    public static int action_exit = 2131296324;

    public static int action_faq = 2131296325;

    public static int action_privacy = 2131296332;

    public static int action_settings = 2131296333;

    public static int action_wizard = 2131296335;

    public static int arrowToggle = 2131296352;

    public static int attachmentLayout = 2131296355;

    public static int attachmentTextView = 2131296356;

    public static int azbEdit = 2131296361;

    public static int barcode_scanner = 2131296362;

    public static int botMessage = 2131296369;

    public static int btnAddLeistungsposition = 2131296375;

    public static int btnAddPosition = 2131296376;

    public static int btnCancel = 2131296377;

    public static int btnClear = 2131296378;

    public static int btnClose = 2131296379;

    public static int btnCloseDialog = 2131296380;

    public static int btnDelete = 2131296381;

    public static int btnDeletePosition = 2131296382;

    public static int btnEditPositions = 2131296383;

    public static int btnExport = 2131296384;

    public static int btnExportPDF = 2131296385;

    public static int btnFlash = 2131296386;

    public static int btnManuell = 2131296387;

    public static int btnPosition = 2131296388;

    public static int btnPreview = 2131296389;

    public static int btnSave = 2131296390;

    public static int btnScan = 2131296391;

    public static int btnSend = 2131296392;

    public static int buttonAddPauseRule = 2131296393;

    public static int buttonAddTaetigkeit = 2131296394;

    public static int buttonAddTravelTime = 2131296395;

    public static int buttonCancel = 2131296396;

    public static int buttonContainer = 2131296397;

    public static int buttonContinue = 2131296398;

    public static int buttonCorrect = 2131296399;

    public static int buttonDelete = 2131296400;

    public static int buttonDeleteBlock = 2131296401;

    public static int buttonDeleteDay = 2131296402;

    public static int buttonDeletePauseRule = 2131296403;

    public static int buttonEdit = 2131296404;

    public static int buttonExportPDF = 2131296405;

    public static int buttonGenerateTestPdf = 2131296406;

    public static int buttonOpenPdf = 2131296407;

    public static int buttonPauseBeenden = 2131296409;

    public static int buttonPdfExport = 2131296410;

    public static int buttonReisezeitStarten = 2131296411;

    public static int buttonSave = 2131296412;

    public static int buttonSend = 2131296413;

    public static int buttonSign = 2131296414;

    public static int buttonUseLocation = 2131296415;

    public static int button_back = 2131296416;

    public static int button_close = 2131296417;

    public static int button_next = 2131296418;

    public static int calendarContainer = 2131296420;

    public static int calendarDayText = 2131296421;

    public static int calendarView = 2131296422;

    public static int cancelButton = 2131296424;

    public static int carIcon = 2131296426;

    public static int cardFeiertagName = 2131296427;

    public static int cardUeberzeitHinweis = 2131296428;

    public static int checkEnableEnd = 2131296438;

    public static int checkEnableStart = 2131296439;

    public static int checkFri = 2131296440;

    public static int checkMon = 2131296441;

    public static int checkSat = 2131296442;

    public static int checkSun = 2131296443;

    public static int checkThu = 2131296444;

    public static int checkTue = 2131296445;

    public static int checkWed = 2131296446;

    public static int containerArbeitsBloecke = 2131296461;

    public static int containerArbeitsBloeckeInner = 2131296462;

    public static int containerEditableFields = 2131296463;

    public static int containerTaetigkeiten = 2131296464;

    public static int contentEmail = 2131296466;

    public static int contentReisekosten = 2131296468;

    public static int countryEditText = 2131296474;

    public static int dateAzb = 2131296482;

    public static int dateTextView = 2131296483;

    public static int debugLogView = 2131296485;

    public static int deleteEntryButton = 2131296490;

    public static int descriptionTravelTimes = 2131296493;

    public static int detailsLayout = 2131296499;

    public static int dialogIcon = 2131296500;

    public static int dialogTitle = 2131296501;

    public static int divider_tools = 2131296510;

    public static int drawer_layout = 2131296519;

    public static int editBlockEnd = 2131296526;

    public static int editBlockStart = 2131296527;

    public static int editCountryText = 2131296528;

    public static int editDateText = 2131296529;

    public static int editEnd = 2131296530;

    public static int editEndTime = 2131296531;

    public static int editFeiertagName = 2131296532;

    public static int editFrom = 2131296533;

    public static int editFromText = 2131296534;

    public static int editIcon = 2131296535;

    public static int editKommentar = 2131296536;

    public static int editPassword1 = 2131296537;

    public static int editPassword2 = 2131296538;

    public static int editPause = 2131296539;

    public static int editPurposeSpinner = 2131296540;

    public static int editRateText = 2131296541;

    public static int editStart = 2131296542;

    public static int editStartOrt = 2131296543;

    public static int editStartTime = 2131296544;

    public static int editTaetigkeitDauer = 2131296545;

    public static int editTextBeschaeftigungsgrad = 2131296546;

    public static int editTextHalberSpesensatz = 2131296547;

    public static int editTextHeader = 2131296548;

    public static int editTextHeimatort = 2131296549;

    public static int editTextKilometerstand = 2131296550;

    public static int editTextMaxDailyHours = 2131296551;

    public static int editTextMaxWeeklyHours = 2131296552;

    public static int editTextName = 2131296553;

    public static int editTextPersonalkategorie = 2131296554;

    public static int editTextStandardEmail = 2131296555;

    public static int editTextStandardEmailText = 2131296556;

    public static int editTextStartOrt = 2131296557;

    public static int editTextUebernachtungsort = 2131296558;

    public static int editTextUnternehmensname = 2131296559;

    public static int editTextUrlaubstage = 2131296560;

    public static int editTextVerbleibendeUrlaubstage = 2131296561;

    public static int editTextVollerSpesensatz = 2131296562;

    public static int editTextVorname = 2131296563;

    public static int editTextWaehrung = 2131296564;

    public static int editTextWochenstunden = 2131296565;

    public static int editTextZweck = 2131296566;

    public static int editTo = 2131296567;

    public static int editToText = 2131296568;

    public static int editZielOrt = 2131296569;

    public static int emailEditText = 2131296573;

    public static int emailFieldsContainer = 2131296574;

    public static int emailToggleHeader = 2131296575;

    public static int emailToggleIcon = 2131296576;

    public static int emailToggleTitle = 2131296577;

    public static int etLeistungsBezeichnung = 2131296586;

    public static int etLeistungsVerguetung = 2131296587;

    public static int etPositionBezeichnung = 2131296588;

    public static int etPositionVerguetung = 2131296589;

    public static int expenseRateEditText = 2131296593;

    public static int exportButtonLayout = 2131296594;

    public static int faq_fragment = 2131296596;

    public static int focusDummy = 2131296609;

    public static int fromEditText = 2131296614;

    public static int headerArbeitsBloecke = 2131296625;

    public static int headerEmail = 2131296626;

    public static int headerLayout = 2131296627;

    public static int headerReisekosten = 2131296628;

    public static int headerReminder = 2131296629;

    public static int headerTravelTimes = 2131296630;

    public static int horizontalScrollView = 2131296639;

    public static int hoursPicker = 2131296641;

    public static int iconEditDate = 2131296644;

    public static int iconPauseToggle = 2131296645;

    public static int imageView = 2131296652;

    public static int imageView2 = 2131296653;

    public static int imageView3 = 2131296654;

    public static int in1 = 2131296656;

    public static int in2 = 2131296657;

    public static int includeEmail = 2131296658;

    public static int includePlausibilitySettings = 2131296659;

    public static int includeReisekosten = 2131296660;

    public static int infoActualEndTime = 2131296664;

    public static int infoAppzur = 2131296665;

    public static int infoBesch = 2131296666;

    public static int infoEmail = 2131296667;

    public static int infoKeinePause = 2131296668;

    public static int infoManualPause = 2131296669;

    public static int infoPausenregelungen = 2131296670;

    public static int infoPlausibility = 2131296671;

    public static int infoReisekosten = 2131296672;

    public static int infoSettingsLock = 2131296673;

    public static int input_beschaeftigungsgrad = 2131296674;

    public static int input_email = 2131296675;

    public static int input_email_text = 2131296676;

    public static int input_heimatort = 2131296677;

    public static int input_name = 2131296678;

    public static int input_personalkategorie = 2131296679;

    public static int input_spesen_halb = 2131296680;

    public static int input_spesen_voll = 2131296681;

    public static int input_uebernachtung = 2131296682;

    public static int input_unternehmen = 2131296683;

    public static int input_urlaubstage = 2131296684;

    public static int input_verbleibend = 2131296685;

    public static int input_vorname = 2131296686;

    public static int input_waehrung = 2131296687;

    public static int input_wochenstunden = 2131296688;

    public static int item_container = 2131296692;

    public static int kalendertagTextView = 2131296696;

    public static int landEditText = 2131296698;

    public static int layoutEmailSettingsContainer = 2131296700;

    public static int layoutKategorie = 2131296701;

    public static int layoutManualPauseEntry = 2131296702;

    public static int layoutName = 2131296703;

    public static int layoutPauseRules = 2131296704;

    public static int layoutPauseSettingsContainer = 2131296705;

    public static int layoutPlausibilityRulesContent = 2131296706;

    public static int layoutPlausibilitySettingsContainer = 2131296707;

    public static int layoutReisekostenSettingsContainer = 2131296708;

    public static int layoutReisekostenUndEmailContainer = 2131296709;

    public static int layoutReminderContainer = 2131296710;

    public static int layoutReminderContent = 2131296711;

    public static int layoutSettingsContainer = 2131296712;

    public static int layoutVorname = 2131296713;

    public static int linearMain = 2131296721;

    public static int llButtons = 2131296724;

    public static int llInput = 2131296725;

    public static int llPositionItem = 2131296726;

    public static int llPositionsContainer = 2131296727;

    public static int loadingContainer = 2131296728;

    public static int loadingDialogText = 2131296729;

    public static int loadingText = 2131296730;

    public static int messageEditText = 2131296760;

    public static int middleCard = 2131296762;

    public static int mobile_navigation = 2131296764;

    public static int monthButton1 = 2131296765;

    public static int monthButton2 = 2131296766;

    public static int monthButton3 = 2131296767;

    public static int monthButtonsContainer = 2131296768;

    public static int nachEditText = 2131296800;

    public static int nav_faq = 2131296802;

    public static int nav_gallery = 2131296803;

    public static int nav_home = 2131296804;

    public static int nav_host_fragment_content_main = 2131296806;

    public static int nav_privacy = 2131296807;

    public static int nav_reisekosten = 2131296808;

    public static int nav_reisezeiten = 2131296809;

    public static int nav_settings = 2131296810;

    public static int nav_slideshow = 2131296811;

    public static int nav_space = 2131296812;

    public static int nav_testlayout = 2131296813;

    public static int nav_view = 2131296814;

    public static int nav_zaehlererfassung = 2131296815;

    public static int numberPickerPauseHours = 2131296834;

    public static int numberPickerWorkHours = 2131296835;

    public static int pausePicker = 2131296867;

    public static int pdfWebView = 2131296868;

    public static int previousReportsContainer = 2131296875;

    public static int privacy_fragment = 2131296876;

    public static int progressBar = 2131296877;

    public static int purposeEditText = 2131296880;

    public static int rateCurrencyText = 2131296882;

    public static int recyclerLeistungen = 2131296886;

    public static int recyclerViewAzb = 2131296887;

    public static int recyclerViewPauseRules = 2131296888;

    public static int recyclerViewReisezeiten = 2131296889;

    public static int recyclerViewTravelTimes = 2131296890;

    public static int saveButton = 2131296901;

    public static int scrollViewButtons = 2131296911;

    public static int signatureContainer = 2131296933;

    public static int signaturePad = 2131296934;

    public static int spesensatzEditText = 2131296948;

    public static int spinnerHours = 2131296949;

    public static int spinnerQuarterHours = 2131296950;

    public static int spinnerStatus = 2131296951;

    public static int spinnerTaetigkeit = 2131296952;

    public static int subjectEditText = 2131296972;

    public static int submitButton = 2131296974;

    public static int switchActualEndTime = 2131296977;

    public static int switchLV = 2131296978;

    public static int switchManualPause = 2131296979;

    public static int switchReiseTyp = 2131296980;

    public static int switchSettingsLock = 2131296981;

    public static int switchShowPause = 2131296982;

    public static int switch_no_break_deduction = 2131296983;

    public static int tableHeaderRow = 2131296985;

    public static int tableMultiBlock = 2131296986;

    public static int taetigkeitExpandableContainer = 2131296987;

    public static int taetigkeitHeader = 2131296988;

    public static int taetigkeitToggleArrow = 2131296989;

    public static int testLayoutRoot = 2131297004;

    public static int testLayoutWebView = 2131297005;

    public static int textAbgeschlossenHinweis = 2131297008;

    public static int textClock = 2131297009;

    public static int textCode = 2131297010;

    public static int textDate = 2131297011;

    public static int textDatumOben = 2131297012;

    public static int textDeductionReason = 2131297013;

    public static int textEnd = 2131297014;

    public static int textFrom = 2131297015;

    public static int textGesamt = 2131297016;

    public static int textHint = 2131297017;

    public static int textInfo = 2131297018;

    public static int textInfoLabel = 2131297019;

    public static int textKommentar = 2131297020;

    public static int textKommentarLabel = 2131297021;

    public static int textPaidTravelTime = 2131297022;

    public static int textPause = 2131297023;

    public static int textPlausibilityMessage = 2131297024;

    public static int textPreviousReports = 2131297025;

    public static int textResetSettings = 2131297026;

    public static int textSkipDeductionHint = 2131297027;

    public static int textStart = 2131297030;

    public static int textStatus = 2131297031;

    public static int textTaetigkeit = 2131297032;

    public static int textTaetigkeitHinweis = 2131297033;

    public static int textTo = 2131297034;

    public static int textTravelTime = 2131297036;

    public static int textTypIcon = 2131297037;

    public static int textUeberzeitHinweis = 2131297038;

    public static int textUhr = 2131297039;

    public static int textVehicle = 2131297040;

    public static int textView = 2131297041;

    public static int textViewAdvancedSettings = 2131297042;

    public static int textViewAnfangsKilometer = 2131297043;

    public static int textViewDate = 2131297044;

    public static int textViewDatum = 2131297045;

    public static int textViewDuration = 2131297046;

    public static int textViewEndKilometer = 2131297047;

    public static int textViewEndOrt = 2131297048;

    public static int textViewEndTime = 2131297049;

    public static int textViewGefahreneKilometer = 2131297050;

    public static int textViewGewerblich = 2131297051;

    public static int textViewId = 2131297052;

    public static int textViewLabelKmZweck = 2131297053;

    public static int textViewLetzteEintraege = 2131297054;

    public static int textViewLockSettings = 2131297055;

    public static int textViewManualPause = 2131297056;

    public static int textViewNoBreak = 2131297057;

    public static int textViewPauseRule = 2131297058;

    public static int textViewPauseRulesHeader = 2131297059;

    public static int textViewPausenVonEndeAbziehen = 2131297060;

    public static int textViewPausenzeitenanzeigen = 2131297061;

    public static int textViewPlausibilityHeader = 2131297062;

    public static int textViewPrivat = 2131297063;

    public static int textViewReisezweck = 2131297064;

    public static int textViewReminderHeader = 2131297065;

    public static int textViewStartOrt = 2131297066;

    public static int textViewStartTime = 2131297067;

    public static int textViewTitle = 2131297068;

    public static int textViewVolleZeit = 2131297069;

    public static int textViewWizardTitle = 2131297070;

    public static int textZaehlerCount = 2131297072;

    public static int textZaehlernummer = 2131297073;

    public static int timePickerEnd = 2131297084;

    public static int timePickerStart = 2131297085;

    public static int toEditText = 2131297089;

    public static int toggleButtonVolleZeit = 2131297091;

    public static int toolbar = 2131297092;

    public static int topCard = 2131297094;

    public static int topContainer = 2131297095;

    public static int travelTableRecyclerView = 2131297108;

    public static int tvAddPositionLabel = 2131297110;

    public static int tvDialogTitle = 2131297111;

    public static int tvEntry = 2131297112;

    public static int tvLVBetrag = 2131297113;

    public static int tvLeistungenLabel = 2131297114;

    public static int tvPositionName = 2131297115;

    public static int tvSwitchLabel = 2131297116;

    public static int userMessage = 2131297122;

    public static int verbleibText = 2131297123;

    public static int vonEditText = 2131297134;

    public static int webViewFaq = 2131297135;

    public static int webViewPrivacy = 2131297136;

    public static int weekHeader = 2131297137;

    public static int wizard_content = 2131297143;

    public static int workTimeHeader = 2131297144;

    public static int zaehlerRecyclerView = 2131297150;

    public static int zweckDerReiseSpinner = 2131297151;
  }

  public static final class layout {
    private layout() {}

    public static int activity_custom_scanner = 2131492892;

    public static int activity_main = 2131492893;

    public static int azb_card_view = 2131492894;

    public static int block_row_item = 2131492895;

    public static int day_layout = 2131492897;

    public static int dialog_calendar = 2131492913;

    public static int dialog_edit_azb = 2131492914;

    public static int dialog_edit_entry = 2131492915;

    public static int dialog_edit_positions = 2131492916;

    public static int dialog_email = 2131492917;

    public static int dialog_loading = 2131492918;

    public static int dialog_pause_rule = 2131492919;

    public static int dialog_pdf_options = 2131492920;

    public static int dialog_plausibility_card = 2131492921;

    public static int dialog_progress_pdf = 2131492922;

    public static int dialog_set_password = 2131492923;

    public static int dialog_settings_wizard = 2131492924;

    public static int dialog_signature = 2131492925;

    public static int dialog_travel_time_entry = 2131492926;

    public static int dialog_travel_time_picker = 2131492927;

    public static int fragment_faq = 2131492928;

    public static int fragment_gallery = 2131492929;

    public static int fragment_home = 2131492930;

    public static int fragment_privacy = 2131492931;

    public static int fragment_reisekosten = 2131492932;

    public static int fragment_reisezeiten = 2131492933;

    public static int fragment_settings = 2131492934;

    public static int fragment_slideshow = 2131492935;

    public static int fragment_test_layout = 2131492936;

    public static int fragment_zaehler_erfassung = 2131492937;

    public static int item_leistungseintrag = 2131492940;

    public static int item_leistungsposition = 2131492941;

    public static int item_pause_rule = 2131492942;

    public static int item_position_list = 2131492943;

    public static int item_reisezeit = 2131492944;

    public static int item_travel_day = 2131492945;

    public static int item_travel_entry = 2131492946;

    public static int item_travel_time = 2131492947;

    public static int item_zaehler = 2131492948;

    public static int layout_email_settings = 2131492949;

    public static int layout_plausibility_settings = 2131492950;

    public static int layout_reisekosten_settings = 2131492951;

    public static int layout_test = 2131492952;

    public static int message_item = 2131492972;

    public static int nav_header_main = 2131493005;

    public static int spinner_dropdown_item_bold = 2131493015;

    public static int spinner_item = 2131493016;

    public static int spinner_item_bold = 2131493017;

    public static int taetigkeit_item_view = 2131493020;
  }

  public static final class menu {
    private menu() {}

    public static int activity_main_drawer = 2131623936;

    public static int main = 2131623937;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_banner = 2131689472;

    public static int ic_banner_foreground = 2131689473;

    public static int ic_car = 2131689474;

    public static int ic_launcher = 2131689475;

    public static int ic_launcher_foreground = 2131689476;

    public static int ic_launcher_round = 2131689477;

    public static int ic_pause = 2131689478;

    public static int ic_pause_foreground = 2131689479;

    public static int ic_pause_round = 2131689480;

    public static int ic_worldmap = 2131689481;

    public static int ic_worldmap_foreground = 2131689482;
  }

  public static final class navigation {
    private navigation() {}

    public static int mobile_navigation = 2131755008;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131951644;

    public static int arbeitszeit_abgeschlossen_hinweis = 2131951647;

    public static int arbeitszeit_beenden = 2131951648;

    public static int arbeitszeit_beenden_countdown = 2131951649;

    public static int arbeitszeit_starten = 2131951650;

    public static int attachment_label = 2131951651;

    public static int attachment_label_dynamic = 2131951652;

    public static int cancel_button = 2131951666;

    public static int content_description_info = 2131951689;

    public static int content_description_info_reisekosten = 2131951690;

    public static int delete = 2131951692;

    public static int email_hint = 2131951694;

    public static int email_recipient_label = 2131951695;

    public static int email_toggle_content_description = 2131951696;

    public static int email_toggle_title = 2131951697;

    public static int end_location = 2131951698;

    public static int end_travel_time = 2131951699;

    public static int full_time = 2131951705;

    public static int header_text = 2131951706;

    public static int hello_blank_fragment = 2131951707;

    public static int hint_end = 2131951709;

    public static int hint_start = 2131951710;

    public static int menu_app_setup = 2131951760;

    public static int menu_exit = 2131951761;

    public static int menu_faq = 2131951762;

    public static int menu_gallery = 2131951763;

    public static int menu_home = 2131951764;

    public static int menu_privacy = 2131951765;

    public static int menu_reisekosten = 2131951766;

    public static int menu_separator = 2131951767;

    public static int menu_settings = 2131951768;

    public static int menu_slideshow = 2131951769;

    public static int message_hint = 2131951770;

    public static int message_label = 2131951771;

    public static int minus_2_hours = 2131951772;

    public static int month = 2131951773;

    public static int month_formatter = 2131951774;

    public static int name = 2131951837;

    public static int nav_header_desc = 2131951840;

    public static int nav_header_subtitle = 2131951841;

    public static int nav_header_title = 2131951842;

    public static int navigation_drawer_close = 2131951843;

    public static int navigation_drawer_open = 2131951844;

    public static int open_button = 2131951845;

    public static int pause_duration = 2131951851;

    public static int pause_label = 2131951980;

    public static int pause_laeuft_seit = 2131951852;

    public static int pause_runtime = 2131951981;

    public static int plausibility_check_title = 2131951853;

    public static int send_button = 2131951858;

    public static int settings_add_pause_rule = 2131951859;

    public static int settings_advanced = 2131951860;

    public static int settings_category = 2131951861;

    public static int settings_category_hint = 2131951862;

    public static int settings_company_name = 2131951863;

    public static int settings_company_name_hint = 2131951864;

    public static int settings_currency_hint = 2131951865;

    public static int settings_deduct_pause_from_end = 2131951866;

    public static int settings_email_header = 2131951867;

    public static int settings_email_receiver = 2131951868;

    public static int settings_email_receiver_hint = 2131951869;

    public static int settings_email_text = 2131951870;

    public static int settings_email_text_hint = 2131951871;

    public static int settings_employment_hint = 2131951872;

    public static int settings_employment_percentage = 2131951873;

    public static int settings_firstname = 2131951874;

    public static int settings_firstname_hint = 2131951875;

    public static int settings_full_rate_hint = 2131951876;

    public static int settings_half_rate_hint = 2131951877;

    public static int settings_home_location = 2131951878;

    public static int settings_home_location_hint = 2131951879;

    public static int settings_hours_hint = 2131951880;

    public static int settings_lastname = 2131951881;

    public static int settings_lastname_hint = 2131951882;

    public static int settings_lock = 2131951883;

    public static int settings_max_daily = 2131951884;

    public static int settings_max_weekly = 2131951885;

    public static int settings_no_break = 2131951886;

    public static int settings_overnight_location = 2131951887;

    public static int settings_overnight_location_hint = 2131951888;

    public static int settings_pause_duration_label = 2131951889;

    public static int settings_pause_rules = 2131951890;

    public static int settings_plausibility = 2131951891;

    public static int settings_remaining_vacation = 2131951892;

    public static int settings_remaining_vacation_hint = 2131951893;

    public static int settings_reset_app = 2131951894;

    public static int settings_save = 2131951895;

    public static int settings_show_pause = 2131951896;

    public static int settings_travel_header = 2131951897;

    public static int settings_travel_rates = 2131951898;

    public static int settings_vacation_days = 2131951899;

    public static int settings_vacation_days_hint = 2131951900;

    public static int settings_week_hours = 2131951901;

    public static int settings_week_hours_hint = 2131951902;

    public static int settings_work_hours_label = 2131951903;

    public static int sign_button = 2131951906;

    public static int sign_here = 2131951907;

    public static int start_location = 2131951908;

    public static int start_travel_time = 2131951909;

    public static int subject_hint = 2131951911;

    public static int subject_label = 2131951912;

    public static int use_location = 2131951913;

    public static int wait = 2131951914;

    public static int year = 2131951915;
  }

  public static final class style {
    private style() {}

    public static int CalendarWeekDay = 2132017446;

    public static int CustomButton = 2132017450;

    public static int EditTextContrastHint = 2132017451;

    public static int MyButtonStyle = 2132017472;

    public static int NavDrawerTextStyle = 2132017473;

    public static int PopupMenuOverlay = 2132017488;

    public static int PopupMenuOverlayDark = 2132017489;

    public static int Spinner_NoArrow = 2132017569;

    public static int ThemeOverlay_HintHighContrast = 2132017812;

    public static int Theme_TrackItAll = 2132017798;

    public static int Theme_TrackItAll_AppBarOverlay = 2132017799;

    public static int Theme_TrackItAll_PopupOverlay = 2132017800;

    public static int Theme_TrackItAll_Splash = 2132017801;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2132148224;

    public static int data_extraction_rules = 2132148225;

    public static int file_paths = 2132148226;
  }
}
